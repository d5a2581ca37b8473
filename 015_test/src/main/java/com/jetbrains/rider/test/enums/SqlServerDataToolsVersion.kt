package com.jetbrains.rider.test.enums

enum class SqlServerDataToolsVersion {
    /**
     * SQL Server Data Tools version 17.12.1, VS22
     */
    VS22_17_12_1,

    /**
     * SQL Server Data Tools version 17.7.5.0, VS22
     */
    VS22_17_7_5_0,

    /**
     * SQL Server Data Tools version 17.2, VS22
     */
    VS22_17_2,

    /**
     * SQL Server Data Tools version 17.0, VS22
     */
    VS22_17_0,


    /**
     * SQL Server Data Tools version 16.0, VS19
     */
    VS19_16_0,

    /**
     * SQL Server Data Tools version 15.1, VS17
     */
    VS17_15_1,

    /**
     * No need to SQL Server Data Tools
     * */
    NotRequired;

    /**
     * Returns the higher version between the current instance and the provided [tools] value.
     *
     * The versioning relies on the enum's ordinal order: a lower ordinal means a newer or higher precedence version.
     * If the current instance has a lower or equal ordinal than [tools], the current instance is returned; otherwise,
     * the [tools] instance is returned.
     *
     * @param tools The version to compare against the current instance.
     * @return The higher version between the current enumeration member or [tools].
     */
    fun getHigherVersion(tools: SqlServerDataToolsVersion): SqlServerDataToolsVersion {
        // Declaration order decides: entries run newest first, so moving one changes results. For
        // example, VS19_16_0 vs VS22_17_0 gives VS22_17_0. NotRequired, being last, loses to any
        // real version.
        return if (this.ordinal <= tools.ordinal) this else tools
    }

}
