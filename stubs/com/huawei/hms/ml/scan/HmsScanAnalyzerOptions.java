/* Stand-in for the Huawei HMS Scan Kit (not served): there is no scanner here, so scanning never starts and no result comes back. */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public static class Creator {
        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
