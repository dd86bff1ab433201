// Stand-in for the request configuration of Alibaba's NLS speech SDK (not served; the SDK's shrunk
// name "a"): the app key, format, and the recognition (g.a) and synthesis (g.b) settings NlsClient
// reads.
package com.alibaba.idst.nls.internal.protocol;

public class a {
    public final Settings g = new Settings();
    private String appKey;
    private String format = "pcm";

    public String b() {
        return appKey;
    }

    public String c() {
        return format;
    }

    public static class Settings {
        public final Recognition a = new Recognition();
        public final Synthesis b = new Synthesis();
    }

    /** Recognition: d vocabulary id, f punctuation ("0" on, "1" off), g customization id, h model, i max start silence, j max end silence. */
    public static class Recognition {
        public String d;
        public String f = "0";
        public String g;
        public String h;
        public int i;
        public int j;
    }

    /** Synthesis: voice, audio format, speech rate and pitch rate. */
    public static class Synthesis {
        private String voice;
        private String format = "pcm";
        private int speechRate;
        private int pitchRate;

        public String d() {
            return voice;
        }

        public String g() {
            return format;
        }

        public int l() {
            return speechRate;
        }

        public int m() {
            return pitchRate;
        }
    }
}
