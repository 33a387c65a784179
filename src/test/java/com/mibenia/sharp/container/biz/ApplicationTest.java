/*
 * Checks that the container finds an application packaged as NAME/NAME-VERSION.jar next to a
 * NAME/lib/ folder, first from a zip named in an rc script and then from a plain folder. Both
 * tests compile the same source at run time with the system Java compiler against the test
 * classpath. The first test goes through the whole container lifecycle and watches the
 * application's startUp and shutDown through a system property. The second test loads the image
 * directly through AppImage and AppLoader.
 */
package com.mibenia.sharp.container.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.mibenia.sharp.container.Container;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * An application zip (NAME/NAME-VERSION.jar, NAME/lib/) added by the rc script is loaded in its own
 * class loader, started and shut down.
 */
public class ApplicationTest {
    /**
     * startUp and shutDown write the "demoapp" system property, which the test can read without
     * reaching into the application's class loader.
     */
    private static final String APP = "package demoapp;\n"
            + "@com.mibenia.sharp.container.biz.SharpApp\n"
            + "public class DemoApp extends com.mibenia.sharp.container.biz.Application {\n"
            + "  public void startUp() { System.setProperty(\"demoapp\", \"started\"); }\n"
            + "  public void shutDown() { System.setProperty(\"demoapp\", \"stopped\"); }\n"
            + "}\n";

    /** compiles APP in tmp and gives the bytes of demoapp/DemoApp.class */
    private static byte[] compileApp(File tmp) throws Exception {
        File src = new File(tmp, "DemoApp.java");
        Files.write(src.toPath(), APP.getBytes());
        // An exit status of 0 means the compile succeeded. The test classpath lets SharpApp and
        // Application resolve, and the package puts the class file under tmp/demoapp/.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", tmp.getPath(), "-cp",
                System.getProperty("java.class.path"), src.getPath()));
        return Files.readAllBytes(new File(tmp, "demoapp/DemoApp.class").toPath());
    }

    @Test
    public void zippedApplicationStartsAndStops() throws Exception {
        File tmp = Files.createTempDirectory("app").toFile();
        File zip = new File(tmp, "demoapp.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // The empty lib/ directory entry and the jar entry together give the NAME/lib/,
            // NAME/NAME-VERSION.jar layout, with NAME demoapp and VERSION 1.0.
            zos.putNextEntry(new ZipEntry("demoapp/lib/"));
            zos.putNextEntry(new ZipEntry("demoapp/demoapp-1.0.jar"));
            // The jar stream writes into the open zip entry. finish() completes the jar without
            // closing the zip stream, which try-with-resources then closes.
            JarOutputStream jar = new JarOutputStream(zos);
            jar.putNextEntry(new JarEntry("demoapp/DemoApp.class"));
            jar.write(compileApp(tmp));
            jar.finish();
        }
        File rc = new File(tmp, "app.rc.js");
        Files.write(rc.toPath(), ("$.addApplication('" + zip.getPath() + "');").getBytes());
        // Must be set before init, which is when the container runs the rc script.
        System.setProperty("sharp_rc", rc.getPath());

        Container container = Container.get();
        container.init();
        Application app = container.getApplication("demoapp.DemoApp");
        assertNotNull(app);
        // Actions have to be created through the application's own loader.
        assertEquals(app.getClassLoader(), container.getActionFactory().getClassLoader());
        container.start();
        assertEquals("started", System.getProperty("demoapp"));
        container.destroy();
        assertEquals("stopped", System.getProperty("demoapp"));
        // destroy is expected to remove the work folder under the server path.
        assertFalse(new File(container.getServerPath(), "work").exists());
    }

    @Test
    public void appFolderWithSpaceLoads() throws Exception {
        // The space in "my apps" checks that paths containing spaces still load.
        File tmp = Files.createTempDirectory("app").toFile(), apps = new File(tmp, "my apps");
        new File(apps, "demoapp/lib").mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(apps, "demoapp/demoapp-1.0.jar")))) {
            jar.putNextEntry(new JarEntry("demoapp/DemoApp.class"));
            jar.write(compileApp(tmp));
        }
        Application app = new AppLoader(AppImage.load(apps.getPath()).get(0)).loadApplication();
        assertEquals("demoapp.DemoApp", app.getClass().getName());
    }
}
