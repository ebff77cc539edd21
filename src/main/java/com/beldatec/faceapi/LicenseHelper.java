/*
 * Passes license data, as bytes or a string, to the native library and returns its status code.
 */
package com.beldatec.faceapi;

public class LicenseHelper {

    public static int initLicense(byte[] licenseData) {
        return FaceLibrary.initLicence(licenseData);
    }

    public static int initLicense(String license) {
        return FaceLibrary.initLicenceStr(license);
    }
}
