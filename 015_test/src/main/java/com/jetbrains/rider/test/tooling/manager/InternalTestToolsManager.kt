/*
 * Supplies the concrete tools for the test tools manager, grouped as anonymous objects into build,
 * Android, diagnostics, IIS Express and SSDT sections. Nearly every tool is a property delegated
 * to a preparer object, so reading the property asks that preparer for its value. This class only
 * fixes which archives, names and versions each preparer gets. The .NET SDK is the exception: it
 * is requested by version at run time and kept in a map, so each distinct version is prepared at
 * most once per manager instance.
 */
package com.jetbrains.rider.test.tooling.manager

import com.jetbrains.rider.test.settings.SdkVersionInstance
import com.jetbrains.rider.test.tooling.tools.AndroidSdkTestTool
import com.jetbrains.rider.test.tooling.tools.AndroidSdkTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.DotCoverTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.DotNetSdkTestTool
import com.jetbrains.rider.test.tooling.tools.DotNetSdkTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.DotnetDiagnosticTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.IISExpressTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.JdkTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.JetBrainsMSBuildTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.MonoTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.SqlServerDataToolsFromVSPreparer

class InternalTestToolsManager : TestToolsManager {
    override val build = object : TestToolsManager.Build {
        override val dotNetSdk = object : TestToolsManager.Build.DotNet {
            // Prepared SDKs are cached per requested version
            private val dotNetSdkPackages = mutableMapOf<SdkVersionInstance, DotNetSdkTestTool>()

            // getOrPut reads the preparer's value only when the version is absent, so repeated
            // requests return the same tool. The equality of SdkVersionInstance decides which
            // requests count as the same version.
            override fun get(sdkVersion: SdkVersionInstance) =
                dotNetSdkPackages.getOrPut(sdkVersion) { DotNetSdkTestToolPreparer(sdkVersion).value }
        }

        override val msBuild = object : TestToolsManager.Build.MSBuild {
            // Arguments are a short name, the main MSBuild package, a list of extra archives that
            // go with it, and a trailing 2. The FSharp bundle passes the same trailing 2.
            override val bundledWithCpp by JetBrainsMSBuildTestToolPreparer(
                "msb.cpp",
                "JetBrains.MSBuildForTests.20250116.96.0.nupkg",
                listOf(
                    "CppForJetMSBuildVS17.10.5-20240816.zip",
                    "PSDK.20200327.0.0.nupkg",
                    "NatvisVisualizers.zip"
                ),
                2
            )

            override val bundledWithFSharp by JetBrainsMSBuildTestToolPreparer(
                "msb",
                "JetBrains.MSBuildForTests.20240808.76.0.nupkg",
                listOf(
                    "jetbrains-fsharp-msbuild-parts-20220216.zip"
                ),
                2
            )

            // Unlike the other two bundles, Xamarin passes no trailing number, so that parameter
            // is left to whatever the preparer's constructor provides without it.
            override val bundledWithXamarin by JetBrainsMSBuildTestToolPreparer(
                "msb.xamarin",
                "JetBrains.MSBuildForTests.20200828.41.0.nupkg",
                listOf(
                    "jetbrains-xamarin-android-sdk-win.11.3.0.4.zip",
                    "jetbrains-xamarin-macios-sdk-win.16.0.0.72.zip",
                    "jetbrains-xamarin-msbuild-parts-20191010.2.zip",
                    "PSDK.20200327.0.0.nupkg"
                )
            )
        }

        // Takes a Windows zip and a tar.gz archive. Which one is used is up to
        // MonoTestToolPreparer.
        override val mono by (
                MonoTestToolPreparer(
                    "mono-win-6.8.0.105-20220719.zip",
                    "mono-6.12.0.182-20221008.1137.tar.gz"
                )
                )
    }

    override val android = object : TestToolsManager.Android {
        // The JDK is chosen by version string alone, with no archive name given here.
        override val jdk by JdkTestToolPreparer("17.0.2")

        // Like mauiSdk below, this takes two archives: a Windows-named one and one without a
        // platform suffix.
        @Deprecated("This package will be dropped along with Xamarin tests, please, migrate to MAUI and androidSdkMaui")
        override val xamarinSdk: AndroidSdkTestTool by AndroidSdkTestToolPreparer(
            "android-sdk-win.20181102.zip",
            "android-sdk-20240423.zip"
        )
        // The second archive carries a macOS suffix, so this SDK is named per platform explicitly.
        override val mauiSdk: AndroidSdkTestTool by AndroidSdkTestToolPreparer(
            "android-sdk-20240429-win.zip",
            "android-sdk-20240429-macos.zip"
        )
    }

    override val diagnostics = object : TestToolsManager.Diagnostics {
        // Each diagnostics tool is given as a package name plus version string, and the preparer
        // resolves it from those two values.
        override val dotnetStack by DotnetDiagnosticTestToolPreparer(
            "dotnet-stack",
            "9.0.553"
        )
        override val dotnetDump by DotnetDiagnosticTestToolPreparer(
            "dotnet-dump",
            "8.0.547301"
        )
        override val procDump by DotnetDiagnosticTestToolPreparer(
            "procdump",
            "20250313"
        )

        // dotCover is pinned to one fixed command-line tools archive, with no platform variant.
        override val dotCover by (
                DotCoverTestToolPreparer(
                    "JetBrains.dotCover.CommandLineTools.2020.2.EAP9D.Checked.(202.0.20200820.191153-eap09d).zip"
                )
                )
    }

    override val iisExpress = object : TestToolsManager.IISExpress {
        // The x64 and x86 builds come from separate archives, so each architecture is prepared on
        // its own.
        override val x64 by IISExpressTestToolPreparer(
            "iis-express.x64.20220210.zip"
        )
        override val x86 by IISExpressTestToolPreparer(
            "iis-express.20200402.zip"
        )
    }

    override val ssdt = object : TestToolsManager.SSDT {
        // The two older entries pass an extra "150" argument. The VS2022 entries omit it and rely
        // on the preparer's behaviour without it.
        override val vs17_15_1 by SqlServerDataToolsFromVSPreparer("SSDT_FOR_VS2017_15.1.62002.01090.zip", "150")
        override val vs19_16_0 by SqlServerDataToolsFromVSPreparer("SSDT_FOR_VS2019_16.0.62111.25150.zip", "150")
        override val vs22_17_0 by SqlServerDataToolsFromVSPreparer("SSDT_FOR_VS2022_17.0.62201.12090_1.zip")
        override val vs22_17_2 by SqlServerDataToolsFromVSPreparer("SSDT_FOR_VS2022_17.2.40118.0.zip")
        override val vs22_17_7_5_0 by SqlServerDataToolsFromVSPreparer("SSDT_FOR_VS2022_17.7.5.0.zip")
        override val vs22_17_12_1 by SqlServerDataToolsFromVSPreparer("SSDT_FOR_VS2022_17.12.1.zip")
    }
}
