/*
 * Tests CheckApkSign against real keystores and archives built with the JDK tools keytool, jar and
 * jarsigner inside a temporary folder. makeInput runs once before any test and creates two
 * keystores, an unsigned archive and a copy of it signed with keystore "a". Each test calls
 * CheckApkSign.main and then reads the static mApkSha1, mKeySha1 and isSame(), so each assertion
 * sees only what the latest main call left there.
 */
package com.xxx.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckApkSignTest {
    /**
     * Created before makeInput runs and deleted after the last test, so every generated file lives
     * only for this class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static String keyA, keyB, signedApk, unsignedApk;

    /**
     * Tools run inside the temporary folder with their output shown on the console; the assertion
     * fails with the full command line as its message if the exit code is not zero.
     */
    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).inheritIO().start();
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
    }

    /**
     * Alias equals the file name, so "a" is the alias jarsigner passes later.
     */
    static String keystore(String name, String pass) throws Exception {
        String path = new File(tmp.getRoot(), name + ".jks").getPath();
        run("keytool", "-genkeypair", "-keystore", path, "-storepass", pass, "-alias", name,
                "-keyalg", "RSA", "-dname", "CN=" + name, "-validity", "30");
        return path;
    }

    @BeforeClass
    public static void makeInput() throws Exception {
        keyA = keystore("a", "passwordA");
        keyB = keystore("b", "passwordB");
        Files.write(new File(tmp.getRoot(), "hello.txt").toPath(), "hello".getBytes("UTF-8"));
        unsignedApk = new File(tmp.getRoot(), "unsigned.apk").getPath();
        // Holds one text entry and no signature, so no certificate digest can be read from it.
        run("jar", "cf", unsignedApk, "hello.txt");
        signedApk = new File(tmp.getRoot(), "signed.apk").getPath();
        run("jarsigner", "-keystore", keyA, "-storepass", "passwordA", "-signedjar", signedApk, unsignedApk, "a");
    }

    @Test
    public void apkSignedWithTheKeystoreIsSame() {
        CheckApkSign.main(new String[]{signedApk, keyA, "passwordA"});
        assertNotEquals("", CheckApkSign.mApkSha1);
        assertEquals(CheckApkSign.mApkSha1, CheckApkSign.mKeySha1);
        assertTrue(CheckApkSign.isSame());
    }

    @Test
    public void apkSignedWithAnotherKeystoreIsNotSame() {
        CheckApkSign.main(new String[]{signedApk, keyB, "passwordB"});
        assertNotEquals("", CheckApkSign.mApkSha1);
        assertNotEquals("", CheckApkSign.mKeySha1);
        assertFalse(CheckApkSign.isSame());
    }

    @Test
    public void unsignedApkOrWrongPasswordIsNotSame() {
        CheckApkSign.main(new String[]{unsignedApk, keyA, "passwordA"});
        assertEquals("", CheckApkSign.mApkSha1);
        assertFalse(CheckApkSign.isSame());

        // The archive is signed and valid here; only the keystore password is wrong.
        CheckApkSign.main(new String[]{signedApk, keyA, "wrongPassword"});
        assertEquals("", CheckApkSign.mKeySha1);
        assertFalse(CheckApkSign.isSame());
    }
}
