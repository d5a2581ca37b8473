/*
 * Lists the bundled test solutions as enum entries, each carrying its folder id under
 * TestSolutions. Callers get a TestSolutionFromTestData from an entry's get(), and the file-level
 * helpers can then locate or copy it. Most entries share one default get(); the two Unreal entries
 * override it to also name their .uproject file.
 */
package com.jetbrains.rider.test.suplementary

/**
 * The constructor parameter directly implements testSolutionId from IEnumebleSolution.
 */
enum class InternalSolutions(override val testSolutionId: String) : IEnumebleSolution {
    //console
    ConsoleApplicationNet471("TestSolutions/ConsoleApp/Net471"),
    ConsoleApplicationNet481("TestSolutions/ConsoleApp/Net481"),
    ConsoleApplicationNet6("TestSolutions/ConsoleApp/Net6"),
    ConsoleApplicationNet7("TestSolutions/ConsoleApp/Net7"),
    ConsoleApplicationNet7CPM("TestSolutions/ConsoleApp/CentralPackageManagedNet7"),
    ConsoleApplicationNet8("TestSolutions/ConsoleApp/Net8"),
    //ClassLibrary
    ClassLibraryNet6("TestSolutions/ClassLibrary/Net6"),
    ClassLibraryNet8("TestSolutions/ClassLibrary/Net8"),
    //UnitTest
    UnitTestNet6NUnit("TestSolutions/UnitTest/Net6NUnit"),
    MsTestDotnet("TestSolutions/UnitTest/MsTestDotnet"),
    NUnit3Dotnet("TestSolutions/UnitTest/NUnit3Dotnet"),
    xUnitDotnet("TestSolutions/UnitTest/xUnitDotnet"),
    NUnitNetFramework("TestSolutions/UnitTest/NUnitNetFramework"),
    xUnitNetFramework("TestSolutions/UnitTest/xUnitNetFramework"),
    DifferentFrameworksTests("TestSolutions/UnitTest/DifferentFrameworksTests"),

    //ASP
    AspNetCoreWebEmptyNet6("TestSolutions/AspNet/CoreWebEmptyNet6"),
    AspNetCoreWepApiNet6("TestSolutions/AspNet/CoreWebApiNet6"),
    AspNetCoreWebAppNet6("TestSolutions/AspNet/CoreWebAppNet6"),
    AspNetCoreWebAppMvcNet6("TestSolutions/AspNet/CoreWebAppMvcNet6"),
    AspNetCoreWebEmptyNet8("TestSolutions/AspNet/CoreWebEmptyNet8"),
    AspNetCoreWepApiNet8("TestSolutions/AspNet/CoreWebApiNet8"),
    AspNetCoreWebAppNet8("TestSolutions/AspNet/CoreWebAppNet8"),
    AspNetCoreWebAppMvcNet8("TestSolutions/AspNet/CoreWebAppMvcNet8"),
    AspNetCoreWebGrpcNet8("TestSolutions/AspNet/CoreWebGrpcNet8"),
    //Blazor
    BlazorServerNet6("TestSolutions/Blazor/BlazorServerNet6"),

    //Cpp
    CppConsoleAppV143("TestSolutions/Cpp/ConsoleAppV143"),
    Debugger("TestSolutions/Cpp/Debugger"),

    //Perforator
    PerfEmptyProject("TestSolutions/Perforator/EmptyProject"),

    //WorkerService
    WorkerServiceNet6("TestSolutions/WorkerService/Net6"),
    WorkerServiceNet8("TestSolutions/WorkerService/Net8"),

    //Unreal
    UnrealEmptyUProject("TestSolutions/Unreal/EmptyUProject") {
        override fun get(): TestSolutionFromTestData {
            return TestSolutionFromTestData(testSolutionId,"EmptyUProject.uproject")
        }
    },
    UnrealBlueprintCodeVision("TestSolutions/Unreal/BlueprintCodeVision") {
        override fun get(): TestSolutionFromTestData {
            return TestSolutionFromTestData(testSolutionId,"BlueprintCodeVision.uproject")

        }
    };

    /**
     * Builds a new TestSolutionFromTestData from the id on every call. The return type narrows
     * ITestSolution, so callers working with the enum get the concrete type without a cast.
     */
    override fun get(): TestSolutionFromTestData {
        return TestSolutionFromTestData(testSolutionId)
    }
}
