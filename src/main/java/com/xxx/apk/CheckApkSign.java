/*
 * Checks whether an APK was signed with a given keystore by comparing SHA1 fingerprint lines that
 * keytool prints for each. main takes the APK path, keystore path and store password from its
 * arguments. getApkInfo and getKeyStoreInfo each run keytool and store the first output line
 * containing "SHA1" in a static field. isSame then compares the two stored lines, so both getters
 * must run before it.
 */
package com.xxx.apk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class CheckApkSign {
    static String mApkPath = "C:\\Users\\admin\\Desktop\\apk\\clean_s2_ttTTCampaign_1\\release\\clean_s2_ttTTCampaign_1Release_V15_202103051837.apk";

    static String mSignPath = "D:\\work\\cmkeystores\\CMBoosterChinaS2\\com.whale.clean.phone.master.lite.jks";

    static String mSignPass = "KEYSTORE_PASSWORD";

    /**
     * Empty until getApkInfo runs; stays empty if keytool cannot start or prints no SHA1 line.
     */
    static String mApkSha1 = "";

    static String mKeySha1 = "";

    public static void main(String[] args) {
        // Needs at least three arguments; fewer throws ArrayIndexOutOfBoundsException before any
        // command runs.
        mApkPath = args[0];
        mSignPath = args[1];
        mSignPass = args[2];
        getApkInfo();
        getKeyStoreInfo();
        System.out.println(isSame());
    }

    /**
     * The array form passes each path or password as one argument even with spaces; returns null,
     * after printing the message, if exec throws.
     */
    public static Process execDos(String[] cmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            System.out.println(e.getMessage());

        }
        return process;
    }

    public static Process execDos(String cmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            System.out.println(e.getMessage());

        }
        return process;
    }

    public static void getApkInfo() {
        //  ./keytool -printcert -jarfile xxx.apk
        String[] apkInfoCmd = new String[]{"keytool","-printcert","-jarfile",mApkPath};
        Process process = execDos(apkInfoCmd);

        mApkSha1 = outInfo(process);
    }

    public static void getKeyStoreInfo() {
        //./keytool -list -v -keystore <keystore> -storepass <password>
        String[] keyStoreInfoCmd = new String[]{"keytool","-list","-v","-keystore",mSignPath,"-storepass",mSignPass};
        Process process = execDos(keyStoreInfoCmd);

        mKeySha1 = outInfo(process);
    }

    /**
     * Reads only standard output, stopping at the first line containing "SHA1" and returning it
     * with a trailing newline. Returns empty for a null process, no match or an IOException, and
     * destroys the process in every case once reading ends.
     */
    private static String  outInfo(Process process){
        if(process==null){
            return "";
        }
        try(BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(),Charset.forName("UTF-8")))){
            String line = null;
            StringBuffer b = new StringBuffer();
            while (true) {
                if ((line = br.readLine()) == null) {
                    System.out.println("break");
                    break;
                }

                if(line.contains("SHA1")){
                    System.out.println("找到sha1了*****" + line);
                    b.append(line+"\n");
                    break;
                }
            }

            System.out.println(b.toString());

            return b.toString();
        }catch(IOException e){

            e.printStackTrace();
            System.out.println("eeee====="+e.getMessage());
            System.out.println("end==");
        }finally{
            process.destroy();
        }

        return "";
    }

    public static boolean isSame(){
        if(mApkSha1!=null && !mApkSha1.equals("") && mKeySha1!=null && !mKeySha1.equals("") ){
            // The whole lines are compared, prefix text included, so the match relies on both
            // commands formatting the SHA1 line identically.
            return mApkSha1.equals(mKeySha1);
        }else{
            System.out.println("不相同");
            return false;
        }
    }
}
