/*
 * Holds the container version, read from the Implementation-Version of this class's package (null
 * when the manifest lacks it), and the ASCII banner the container logs when starting.
 */
package com.mibenia.sharp.container;

/**
 * 版本
 *
 */
public class Version {

    /**
     * 版本
     */
    public static final String VERSION = Version.class.getPackage().getImplementationVersion();

    /**
     * logo
     */
    public static final String LOGO = "" +
            "      _____ __  _____    ____  ___            \t\t\t\t\t\n" +
            "     / ___// / / /   |  / __ \\/ __ \\      \t\t\t\t\t\t\n" +
            "     \\__ \\/ /_/ / /| | / /_/ / /_/ /      \t\t\t\t\t\t\n" +
            "    ___/ / __  / ___ |/ _, _/ ____/          \t\t\t\t\t\t\n" +
            "   /____/_/ /_/_/  |_/_/ |_/_/         \tpowered by gamestudio.example \n" +
            "\t                                    \t\t\t\t\t\t\t\n" ;

    /**
     * Private constructor; the class only holds constants.
     */
    private Version() {
    }
}
