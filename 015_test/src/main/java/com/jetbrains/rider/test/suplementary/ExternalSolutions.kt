/*
 * Catalogues external test solutions as enum constants: each has a string id and a get() that
 * builds a TestSolutionFromRepo describing that solution's archive. Most constants call
 * TestSolutionFromRepo directly in get(). RavenDB35 and RoslynCore instead call another constant's
 * get() and edit the object it returns. Callers resolve a constant through
 * findUniqueExternalSolutionById, which matches the stored testSolutionId rather than the
 * constant's Kotlin name. The enum holds no mutable fields, so get() needs no setup or call order.
 */
package com.jetbrains.rider.test.suplementary

/**
 * testSolutionId fulfils the id required by IEnumebleSolution and is the only key
 * findUniqueExternalSolutionById compares. For several constants it differs from the Kotlin name,
 * for example OrchardCoreNetCore31 is found by OrchardNetCore31 and GResearchLarge by
 * GResearchLargeDotnet.
 */
enum class ExternalSolutions(override val testSolutionId: String) : IEnumebleSolution {
    Orchard("Orchard") {
        // In the form without a solution file name the third argument is the Boolean that
        // BenchmarkDotNet and Orleans pass by name as skipTopFolder, so true here sets
        // skipTopFolder. The trailing string is descriptive text, and some entries put notes in it
        // besides a link.
        override fun get() = TestSolutionFromRepo("Orchard","github-FIXED-OrchardCMS-Orchard-20180504-c5c8a00.zip", true,
                "https://github.com/OrchardCMS/Orchard")
    },
    /**
     * OrchardCoreNetCore31, OrchardCore and OrchardCoreWithGit all pass OrchardCore as the first
     * argument and differ only in archive, description and id. The first argument is therefore not
     * what tells entries apart; lookups rely on testSolutionId alone.
     */
    OrchardCoreNetCore31("OrchardNetCore31") {
        override fun get()  = TestSolutionFromRepo("OrchardCore", "github-OrchardCMS-OrchardCore-20191106-97252ab.zip", true,
                "https://github.com/OrchardCMS/OrchardCore")
    },
    OrchardCore("OrchardNetCore") {
        override fun get()  = TestSolutionFromRepo("OrchardCore", "OrchardCore-2024012301-e667d2.zip", true,
                "https://github.com/OrchardCMS/OrchardCore")
    },
    OrchardCoreWithGit("OrchardNetCoreWithGit") {
        override fun get()  = TestSolutionFromRepo("OrchardCore", "OrchardCore-WithGit-2024012301-e667d2-93a3c2e6.zip", true,
                "Same as OrchardCore, but with .git https://github.com/OrchardCMS/OrchardCore")
    },
    OrchardPerforator("OrchardPerforator") {
        // skipTopFolder is passed by name but is followed by a positional description. Kotlin
        // accepts this only while skipTopFolder stays in its declared position among the
        // parameters.
        override fun get() = TestSolutionFromRepo("OrchardTestData", "github-Orchard-1.10.3-20231227.zip","Orchard.sln",
            skipTopFolder = false,"https://github.com/OrchardCMS/OrchardCore")
    },
    Akka("Akka") {
        override fun get() = TestSolutionFromRepo("Akka","github-FIXED-akkadotnet-akka.net-20190311-70f37ec.zip", true,
                "https://github.com/akkadotnet/akka.net")
    },

    DigiCamControl("DigiCamControl") {
        // When a solution file name is given, the Boolean moves to the fourth slot, the same slot
        // OrchardPerforator and NopCommercePerforator fill by name as skipTopFolder.
        override fun get() = TestSolutionFromRepo("DigiCamControl","github-FIXED-dukus-digiCamControl-20191018-8892c96.zip",
                "CameraControl.sln", true, "https://github.com/dukus/digiCamControl")
    },
    Kudu("Kudu"){
        override fun get() = TestSolutionFromRepo("Kudu","github-Fixed-projectkudu-kudu-20171114.zip", true,
                "https://github.com/projectkudu/kudu")
    },
    NopCommerce("NopCommerce"){
        override fun get() = TestSolutionFromRepo("NopCommerce","github-FIXED-nopSolutions-nopCommerce-20191106-f0ceba9.zip", true,
                "https://github.com/nopSolutions/nopCommerce")
    },
    NopCommercePerforator("NopCommercePerforator"){
        override fun get() = TestSolutionFromRepo("NopCommerceTestData","github-NopCommerce-4.70.3-20240815.zip", "NopCommerce.sln",
            skipTopFolder = false, "https://github.com/nopSolutions/nopCommerce")
    },
    IdentityServer4("IdentityServer4") {
        override fun get() = TestSolutionFromRepo("IdentityServer4-2021", "github-IdentityServer-IdentityServer4-20210622.1.zip","IdentityServer4.sln",
            skipTopFolder = true,"https://github.com/IdentityServer/IdentityServer4")
    },
    IdentityServer4Playbacks("IdentityServer4Playbacks") {
        override fun get() = TestSolutionFromRepo("IdentityServer", "github-Duende-IdentityServer-94341b8-20240921.zip",
            "Duende.IdentityServer.sln", skipTopFolder = true, "https://github.com/IdentityServer/IdentityServer4")
    },
    BenchmarkDotNet("BenchmarkDotNet"){
        // No solution file name is passed here, so skipTopFolder sits in the third position,
        // matching the positional true used by entries such as Akka.
        override fun get() = TestSolutionFromRepo("BenchmarkDotNet", "github-BenchmarkDotnet-b3b2d91-20240920.zip",
            skipTopFolder = true, "https://github.com/dotnet/BenchmarkDotNet")
    },
    BenchmarkDotNetQodanaVersion("BenchmarkDotNetQodanaVersion"){
        // Shares its first argument with BenchmarkDotNet but points at another archive; only the
        // id and archive separate the two entries.
        override fun get() = TestSolutionFromRepo("BenchmarkDotNet", "github-dotnet-BenchmarkDotNet-20221018.zip",
            skipTopFolder = true, "https://github.com/dotnet/BenchmarkDotNet")
    },
    /**
     * This entry is found by the id RD, so findUniqueExternalSolutionById("RdQodanaVersion")
     * returns null.
     */
    RdQodanaVersion("RD"){
        override fun get() = TestSolutionFromRepo("RD", "github-rd-rd-20240411.zip",
            "Rd.sln", skipTopFolder = true, "https://github.com/jetbrains/rd")
    },
    OmniSharp("OmniSharp") {
        override fun get() = TestSolutionFromRepo("OmniSharp", "github-omnisharp-omnisharp-roslyn-20240222-ac7b9b8-net80-ver5.zip", true,
            "https://github.com/OmniSharp/omnisharp-roslyn (Package for net472)")
    },
    Serilog("Serilog") {
        override fun get() = TestSolutionFromRepo("Serilog", "github-FIXED-serilog-serilog-20191106-c357da4.zip", true,
                 "https://github.com/serilog/serilog")
    },
    Elasticsearch("Elasticsearch") {
        override fun get() = TestSolutionFromRepo("Elasticsearch", "github-elastic-elasticsearch-net-20191018-4b88180.zip", true,
            "https://github.com/elastic/elasticsearch-net")
    },
    /**
     * The id contains a dot and must be passed exactly as written, because the lookup compares
     * whole strings with ==.
     */
    NewtonsoftJson("Newtonsoft.Json") {
        override fun get() = TestSolutionFromRepo("Newtonsoft.Json", "github-FIXED-JamesNK-Newtonsoft.Json-20191106-23be46f.zip", true,
            "https://github.com/JamesNK/Newtonsoft.Json (Package for PCL)")
    },
    FakeItEasy("FakeItEasy") {
        override fun get() = TestSolutionFromRepo("FakeItEasy", "github-FIXED-FakeItEasy-FakeItEasy-20191107-6c63457.zip", true,
            "https://github.com/FakeItEasy/FakeItEasy (Package for VB)")
    },
    Nancy("Nancy") {
        override fun get() = TestSolutionFromRepo("Nancy", "github-NancyFx-Nancy-20160804.zip", true,
                 "https://github.com/nancyfx/nancy")
    },
    NancyMaster("NancyMaster") {
        override fun get() = TestSolutionFromRepo("Nancy-master", "github-FIXED-nancyfx-nancy-20191105-11ac0fe.zip", "Nancy.sln", true,
            "https://github.com/nancyfx/nancy (Package for net452). Nancy-master because caseName should be unique")
    },
    RavenDB("RavenDB") {
        override fun get() = TestSolutionFromRepo("RavenDB", "github-FIXED-ravendb-ravendb5.1-20210113-def521f.zip", true,
                    "https://github.com/ravendb/ravendb")
    },
    RavenDB35("RavenDB35") {
        // Builds its result through RavenDB.get() and then edits that object. Every argument not
        // reassigned below, including the Boolean and the description, comes from the RavenDB
        // entry, so changing RavenDB's call also changes this entry.
        override fun get() = ExternalSolutions.RavenDB.get().apply {
            // Appends rather than replaces: if the RavenDB object's name is RavenDB, this one
            // becomes RavenDB3.5.
            name += "3.5"
            zipName = "github-ravendb-ravendb3.5-20190220.zip"
        }
    },
    Cake("Cake") {
        override fun get() = TestSolutionFromRepo("Cake", "github-cake-develop-20191018-90e42db.zip", true,
            "https://github.com/cake-build/cake")
    },
    Machete("Machete") {
        override fun get() = TestSolutionFromRepo("Machete", "github-phatboyg-Machete-20171226.zip", true,
            "https://github.com/phatboyg/Machete")
    },
  Lucene("Lucene") {
        override fun get() = TestSolutionFromRepo("Lucene","github-apache-lucenenet-20191112-5c43454.zip", "Lucene.Net.sln", true,
                "https://github.com/apache/lucenenet (package for net451)")
    },
    AutoMapper("AutoMapper") {
        override fun get() = TestSolutionFromRepo("AutoMapper", "github-AutoMapper-AutoMapper-20191107-f6f6251.zip", true,
            "https://github.com/AutoMapper/AutoMapper")
    },
    UnityCsReference("UnityCsReference") {
        override fun get() = TestSolutionFromRepo("UnityCsReference", "github-UnityTechnologies-UnityCsReference-20220730-f49b5a61b.zip",
            "UnityReferenceSource.sln", true, "https://github.com/Unity-Technologies/UnityCsReference")
    },
    Roslyn("Roslyn") {
        override fun get() = TestSolutionFromRepo("roslyn", "github-dotnet-roslyn-20170419.zip", "Roslyn.sln", true,
                "https://github.com/dotnet/roslyn")
    },
    RoslynCore("RoslynCore") {
        // Same pattern as RavenDB35: it inherits the Roslyn.sln argument and everything else from
        // Roslyn's call. Only name gains the Core suffix and zipName is reassigned.
        override fun get() = ExternalSolutions.Roslyn.get().apply {
            name += "Core"
            zipName = "github-dotnet-roslyn-20170503.zip"
        }
    },
    /**
     * String == is case-sensitive, so only the id nodatime finds this constant; NodaTime returns
     * null.
     */
    NodaTime("nodatime") {
        override fun get() = TestSolutionFromRepo("nodatime", 
                "github-FIXED-nodatime-nodatime-20191107-871ba40.zip", "NodaTime.sln", true, "https://github.com/nodatime/nodatime")
    },
    BlogEngine("BlogEngine") {
        override fun get() = TestSolutionFromRepo("BlogEngine", "github-rxtur-BlogEngine.NET-20181025.zip", true,
                "https://github.com/rxtur/BlogEngine.NET")
    },
    NotInYtree("NotInYtree") {
        override fun get() = TestSolutionFromRepo("NotInYtree", "NotInYtree.zip", true)
    },
    RetrospectivePerfAnalyzer("RetrospectivePerfAnalyzer"){
        override fun get() = TestSolutionFromRepo("RetrospectivePerfAnalyzer", 
                "github-JetBrains-RetrospectivePerfAnalyzer-20171010.zip", true, "https://github.com/JetBrains/RetrospectivePerfAnalyzer")
    },
    SimpleGallery("SimpleGallery") {
        override fun get() = TestSolutionFromRepo("SimpleGallery", "github-sambott-SimpleGallery-20171113.zip", true,
                "https://github.com/sambott/SimpleGallery")
    },
    AngleSharp("AngleSharp") {
        override fun get() = TestSolutionFromRepo("AngleSharp", "github-FIXED-AngleSharp-AngleSharp-20180428-4e24a74.zip",
                "AngleSharp.Core.sln", true, "https://github.com/AngleSharp/AngleSharp")
    },
    AngleSharpQodanaVersion("AngleSharpQodanaVersion") {
        override fun get() = TestSolutionFromRepo("AngleSharp", "github-AngleSharp-AngleSharp-20220726.zip",
            "AngleSharp.Core.sln", true, "https://github.com/AngleSharp/AngleSharp")
    },
    Cecil("Cecil") {
        override fun get() = TestSolutionFromRepo("Cecil", "github-jbevain-cecil-20171103.zip",
                "Mono.Cecil.sln", true, "https://github.com/jbevain/cecil")
    },
    MudRazor("MudRazor") {
        override fun get() = TestSolutionFromRepo("MudRazor", "MudBlazor-2024-reduced.zip",
            "MudBlazor.sln", skipTopFolder = false, "https://github.com/MudBlazor/MudBlazor")
    },
    ReSharper5VS10("ReSharper5VS10") {
        override fun get() = TestSolutionFromRepo("ReSharperTestData", "ReSharper5VS10TestData.2016.07.14.0.zip", "Re9.Generated.sln", true)
    },
    Mmg300("Mmg300") {
        override fun get() = TestSolutionFromRepo("Mmg300", "Mmg300-20231224.zip","TestSolution.sln", true)
    },
    GResearchLarge("GResearchLargeDotnet"){
        // A block body with an explicit return type behaves the same as the expression bodies
        // above. The declared type must stay TestSolutionFromRepo to satisfy the abstract get.
        override fun get(): TestSolutionFromRepo {
            return TestSolutionFromRepo("GResearchLarge", "G-Research-LargeDotnetSolution-20250131.zip", "solution.sln", true)
        }
    },
    Rider65412("Rider_65412"){
        override fun get(): TestSolutionFromRepo {
            return TestSolutionFromRepo("Rider_65412","RIDER-65412.zip", "TestSolution.sln", true)
        }
    },
    Orleans("Orleans"){
        override fun get(): TestSolutionFromRepo {
            return TestSolutionFromRepo("Orleans","github-orleans-20250124-b21af24.zip", skipTopFolder = true, "https://github.com/dotnet/orleans")
        }
    },
    AngularProjectWithNodeModules("AspNetAngularProjectWithNodeModules"){
        override fun get() = TestSolutionFromRepo("AspNetAngularProjectWithNodeModules","AngularProjectWithNodeModules.zip", "AspNetAngularProjectWithNodeModules.sln", skipTopFolder = false)
    },
      EFBeaversLife("EF_BeaversLife") {
        override fun get(): TestSolutionFromRepo {
            return TestSolutionFromRepo("EF_BeaversLife", "EF_BeaversLife_8.0_04.zip", true,  "https://github.com/SomeBeavers/EF_BeaversLife")
        }
    },
    EntityFrameworkPlus("EntityFramework-Plus"){
        override fun get(): TestSolutionFromRepo {
            return TestSolutionFromRepo("EntityFramework-Plus", "EntityFramework-Plus-modified.zip", "Z.EntityFramework.Plus.sln", true,  "https://github.com/zzzprojects/EntityFramework-Plus")
        }
    },
    /**
     * LyraStarterGame55 and LyraStarterGame56 share the first argument, solution file and
     * description, and differ only in archive and id.
     */
    LyraStarterGame55("LyraStarterGame55") {
        override fun get() = TestSolutionFromRepo("LyraStarterGame", "LyraStarterGame.UE5.5.03022025.zip",
            "LyraStarterGame.uproject", skipTopFolder = false, "Lyra example project from EGS")
    },
    LyraStarterGame56("LyraStarterGame56") {
        override fun get() = TestSolutionFromRepo("LyraStarterGame", "LyraStarterGame.UE5.6.17072025.zip",
            "LyraStarterGame.uproject", skipTopFolder = false, "Lyra example project from EGS")
    },
    /**
     * Bomber55 and Bomber56 pass identical arguments and differ only in testSolutionId, so both
     * ids lead to get() results built from the same archive.
     */
    Bomber55("Bomber55") {
        override fun get() = TestSolutionFromRepo("Bomber", "Bomber.07082025.zip",
            "Bomber.uproject", skipTopFolder = true, "https://github.com/JanSeliv/Bomber")
    },
    Bomber56("Bomber56") {
        override fun get() = TestSolutionFromRepo("Bomber", "Bomber.07082025.zip",
            "Bomber.uproject", skipTopFolder = true, "https://github.com/JanSeliv/Bomber")
    },
    AbpDev("AbpDev") {
        override fun get(): TestSolutionFromRepo {
            return TestSolutionFromRepo("AbpDev","abp-dev.zip","SourceCodes.sln", true)
        }
    },
    AspNetBoilerPlate("AspNetBoilerPlate") {
        override fun get() = TestSolutionFromRepo("AspNetBoilerplate", "aspnetboilerplate-dev.zip",
            "Abp.sln", true)

    },
    SharpZipLib("SharpZipLib") {
        override fun get() = TestSolutionFromRepo("SharpZipLib","github-icsharpcode-SharpZipLib-20242808.zip","ICSharpCode.SharpZipLib.sln", true)

    },
    Starbeam("Starbeam") {
        override fun get(): TestSolutionFromRepo {
            return TestSolutionFromRepo("Starbeam", "Framework-projects-Starbeam.zip", "The DragonSpark Framework.sln", true)
        }
    },

    Squidex("Squidex") {
        override fun get() = TestSolutionFromRepo("Squidex", "squidex-master.zip", "Squidex.sln", true)

    },
    MegacityMetro("MegacityMetro") {
        override fun get() = TestSolutionFromRepo("MegacityMetro", "MegacityMetro_07_09_24.zip", "MegacityMetro.sln", true)
    },
    BoatAttack("BoatAttack") {
        override fun get() = TestSolutionFromRepo("BoatAttack", "BoatAttack_18_09_2024.zip", "BoatAttack.sln", true)
    },
    Cui("Cui") {
        // The semicolon after the last constant ends the entry list; Kotlin requires it because
        // member declarations follow.
        override fun get() = TestSolutionFromRepo("Cui", "cui-15092025.zip", "cui.sln", true, "Cpp solution: https://github.com/alecmus/cui")
    };

    /**
     * Declaring get abstract with the return type TestSolutionFromRepo makes every constant supply
     * its own body. It also lets RavenDB35 and RoslynCore reach name and zipName on the value
     * another constant returns.
     */
    abstract override fun get(): TestSolutionFromRepo

    companion object {
        /**
         * Returns the single constant whose testSolutionId equals the argument exactly, or null
         * when none matches. It throws IllegalArgumentException when two or more match, so a
         * duplicated id surfaces at lookup time instead of silently picking one.
         */
        fun findUniqueExternalSolutionById(riderTestSolutionId: String): ExternalSolutions? {
            // entries yields every constant in declaration order, and filter scans all of them on
            // each call. Every match is collected rather than stopping at the first, which is what
            // makes duplicate detection possible.
            val solutions = entries.filter { it.testSolutionId == riderTestSolutionId }
            // The size of the match list picks the outcome: 0 gives null, 1 gives the constant,
            // and 2 or more throw.
            return when (solutions.size) {
                // An unknown id produces null rather than an exception, so callers must handle the
                // missing case themselves.
                0 -> null
                // single() cannot fail here, because the size check has already proved the list
                // holds exactly one element.
                1 -> solutions.single()
                else -> throw IllegalArgumentException("Multiple solutions found for id $riderTestSolutionId. Please remove duplicates.")
            }
        }
    }
}
