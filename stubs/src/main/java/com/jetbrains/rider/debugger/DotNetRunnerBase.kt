// Stand-in for the product frontend's marker of .NET program runners (host code, not fetched).
package com.jetbrains.rider.debugger

interface DotNetRunnerBase
