/*
 * Holds compile-time string constants naming test-solution folders, grouped by kind into nested
 * objects. Most groups build their paths from a private prefix that extends basePath, so each path
 * starts with "TestSolutions/". Other values are bare names with no prefix:
 * NetFrameworkWebAppClassic, the EngineDepended names, and everything under External. Many
 * constants repeat the ids in InternalSolutions as independent literals, and nothing keeps the two
 * in sync.
 */
package com.jetbrains.rider.test.suplementary

object RiderTestSolution {
    /**
     * Root for every prefixed path below. Changing it shifts every nested constant built from it,
     * but not the literals in InternalSolutions.
     */
    const val basePath = "TestSolutions"

    object ConsoleApplication {
        /**
         * The prefixes are private, so callers only see full paths. For example, consolePath plus
         * "/Net471" gives "TestSolutions/ConsoleApp/Net471".
         */
        private const val consolePath = "$basePath/ConsoleApp"
        /**
         * Being const val, these are compile-time constants and can be used in annotation
         * arguments.
         */
        const val Net471 = "$consolePath/Net471"
        const val Net481 = "$consolePath/Net481"
        const val Net6 = "$consolePath/Net6"
        const val Net7 = "$consolePath/Net7"
        const val Net7CPM = "$consolePath/CentralPackageManagedNet7"
        const val Net8 = "$consolePath/Net8"
    }

    object ClassLibrary {
        private const val classLibPath = "$basePath/ClassLibrary"
        const val Net6 = "$classLibPath/Net6"
        const val Net8 = "$classLibPath/Net8"
    }

    /**
     * Unit-test project folders, mirrored one-to-one by the UnitTest entries of InternalSolutions.
     */
    object UnitTest {
        private const val utPath = "$basePath/UnitTest"
        const val Net6NUnit = "$utPath/Net6NUnit"
        const val MsTestDotnet = "$utPath/MsTestDotnet"
        const val NUnit3Dotnet = "$utPath/NUnit3Dotnet"
        const val xUnitDotnet = "$utPath/xUnitDotnet"
        const val NUnitNetFramework = "$utPath/NUnitNetFramework"
        const val xUnitNetFramework = "$utPath/xUnitNetFramework"
        const val DifferentFrameworksTests = "$utPath/DifferentFrameworksTests"
    }

    object AspNet {
        private const val aspNet = "$basePath/AspNet"
        const val CoreWebEmptyNet6 = "$aspNet/CoreWebEmptyNet6"
        /**
         * The constant name and the folder segment differ: CoreWepApiNet6 resolves to
         * "TestSolutions/AspNet/CoreWebApiNet6".
         */
        const val CoreWepApiNet6 = "$aspNet/CoreWebApiNet6"
        const val CoreWebAppNet6 = "$aspNet/CoreWebAppNet6"
        const val CoreWebAppMvcNet6 = "$aspNet/CoreWebAppMvcNet6"
        const val CoreWebEmptyNet8 = "$aspNet/CoreWebEmptyNet8"
        const val CoreWepApiNet8 = "$aspNet/CoreWebApiNet8"
        const val CoreWebAppNet8 = "$aspNet/CoreWebAppNet8"
        const val CoreWebAppMvcNet8 = "$aspNet/CoreWebAppMvcNet8"
        const val CoreWebGrpcNet8 = "$aspNet/CoreWebGrpcNet8"
        /**
         * This value does not use the aspNet prefix, so it stays a bare folder name.
         */
        const val NetFrameworkWebAppClassic = "WebAppClassic"
    }

    object Blazor {
        private const val blazor = "$basePath/Blazor"
        const val BlazorServerNet6 = "$blazor/BlazorServerNet6"
    }

    object Cpp {
        private const val cppPath = "$basePath/Cpp"
        const val ConsoleAppV143 = "$cppPath/ConsoleAppV143"
        const val Debugger = "$cppPath/Debugger"
    }

    object Perforator {
        private const val perfPath = "$basePath/Perforator"
        const val EmptyProject = "$perfPath/EmptyProject"
    }

    object WorkerService {
        private const val workerServicePath = "$basePath/WorkerService"
        const val Net6 = "$workerServicePath/Net6"
        const val Net8 = "$workerServicePath/Net8"
    }

    object Unreal {
        private const val unrealPath = "$basePath/Unreal"
        const val EmptyUProject = "$unrealPath/EmptyUProject"
        /**
         * This path has no matching InternalSolutions entry, unlike EmptyUProject and
         * BlueprintCodeVision.
         */
        const val EmptyUProjectPS5 = "$unrealPath/EmptyUProjectPS5"
        const val BlueprintCodeVision = "$unrealPath/BlueprintCodeVision"

        /**
         * These are bare names with no basePath prefix, so they do not point into TestSolutions.
         */
        object EngineDepended {
            const val LyraStarterGame = "LyraStarterGame"
            const val Bomber = "Bomber"
        }
    }

    /**
     * The Debug folder exists only here and has no enum entry in InternalSolutions.
     */
    object Debug {
        private const val debugSolutionsPath = "$basePath/Debug"
        const val SmartStepInto = "$debugSolutionsPath/SmartStepIntoSolution"
    }

    /**
     * External solution names are plain identifiers with no path prefix. Each value is a folder or
     * solution name used exactly as written, including its case and punctuation.
     */
    object External {
        const val Orchard = "Orchard"
        const val OrchardNetCore31 = "OrchardNetCore31"
        const val OrchardNetCore = "OrchardNetCore"
        const val OrchardNetCoreWithGit = "OrchardNetCoreWithGit"
        const val OrchardPerforator = "OrchardPerforator"
        const val Akka = "Akka"
        const val DigiCamControl = "DigiCamControl"
        const val Kudu = "Kudu"
        const val NopCommerce = "NopCommerce"
        const val NopCommercePerforator = "NopCommercePerforator"
        const val IdentityServer4 = "IdentityServer4"
        const val IdentityServer4Playbacks = "IdentityServer4Playbacks"
        const val BenchmarkDotNet = "BenchmarkDotNet"

        const val BenchmarkDotNetQodanaVersion = "BenchmarkDotNetQodanaVersion"
        /**
         * The constant name and its value differ, so references must use the name RdQodanaVersion
         * while the value stays "RD".
         */
        const val RdQodanaVersion = "RD"

        const val OmniSharp = "OmniSharp"
        const val Serilog = "Serilog"
        const val Elasticsearch = "Elasticsearch"
        const val NewtonsoftJson = "Newtonsoft.Json"
        const val FakeItEasy = "FakeItEasy"
        const val Nancy = "Nancy"
        const val NancyMaster = "NancyMaster"
        const val RavenDB = "RavenDB"
        const val RavenDB35 = "RavenDB35"
        const val Cake = "Cake"
        const val Machete = "Machete"
        const val Lucene = "Lucene"
        const val AutoMapper = "AutoMapper"
        const val UnityCsReference = "UnityCsReference"
        const val Roslyn = "Roslyn"
        const val RoslynCore = "RoslynCore"
        const val NodaTime = "nodatime"
        const val BlogEngine = "BlogEngine"
        const val NotInYtree = "NotInYtree"
        const val RetrospectivePerfAnalyzer = "RetrospectivePerfAnalyzer"
        const val SimpleGallery = "SimpleGallery"
        const val AngleSharp = "AngleSharp"

        const val AngleSharpQodanaVersion = "AngleSharpQodanaVersion"

        const val SharpZipLib = "SharpZipLib"
        const val Cecil = "Cecil"
        const val MudRazor = "MudRazor"
        const val ReSharper5VS10 = "ReSharper5VS10"
        const val Mmg300 = "Mmg300"
        const val Rider65412 = "Rider_65412"
        const val Orleans = "Orleans"
        const val AspNetAngularProjectWithNodeModules = "AspNetAngularProjectWithNodeModules"
        const val EFBeaversLife = "EF_BeaversLife"
        const val EntityFrameworkPlus = "EntityFramework-Plus"
        const val LyraStarterGame55 = "LyraStarterGame55"
        const val LyraStarterGame56 = "LyraStarterGame56"
        const val Bomber55 = "Bomber55"
        const val Bomber56 = "Bomber56"
        const val AbpDev = "AbpDev"
        const val AspNetBoilerPlate = "AspNetBoilerPlate"
        const val Starbeam = "Starbeam"
        const val Squidex = "Squidex"
        const val MegacityMetro = "MegacityMetro"
        const val BoatAttack = "BoatAttack"
        const val GResearchLargeDotnet = "GResearchLargeDotnet"

        /**
         * This nested Cpp is distinct from the top-level RiderTestSolution.Cpp and holds only a
         * bare name.
         */
        object Cpp {
            const val Cui = "Cui"
        }
    }
}
