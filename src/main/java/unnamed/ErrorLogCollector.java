package unnamed;

public interface ErrorLogCollector {
    /**
     * Binds this method to the alipay.security.errorLog.collect operation; takes and returns plain
     * strings.
     */
    @rl2("alipay.security.errorLog.collect")
    String collectErrorLog(String str);
}
