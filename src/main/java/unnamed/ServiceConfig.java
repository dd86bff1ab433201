/*
 * Configuration bundle of eleven references, from a decoder and endpoint to a listener and
 * interceptor, that can only be made through ServiceConfigBuilder. Callers set what they need with
 * the with* methods, each returning the builder for chaining, then call build, which copies every
 * builder field into a new ServiceConfig. The config exposes only getters, so its references stay
 * fixed once built, and any field left unset on the builder reads back as null.
 */
package unnamed;

public class ServiceConfig {

    private MessageDecoder decoder;

    private String endpoint;

    private TunnelRequestHandler encoder;

    private TextInputListener retryPolicy;

    private ImageLoader2 cache;

    private Scheduler scheduler;

    private MessageChannel transport;

    private ResourceTypeResolver client;

    private ServiceListener listener;

    private WeexLoader logger;

    private RequestInterceptor interceptor;

    public ServiceListener getListener() {
        return listener;
    }

    public MessageDecoder getDecoder() {
        return decoder;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public TunnelRequestHandler getEncoder() {
        return encoder;
    }

    public TextInputListener getRetryPolicy() {
        return retryPolicy;
    }

    public ImageLoader2 getCache() {
        return cache;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public MessageChannel getTransport() {
        return transport;
    }

    public ResourceTypeResolver getClient() {
        return client;
    }

    public WeexLoader getLogger() {
        return logger;
    }

    public RequestInterceptor getInterceptor() {
        return interceptor;
    }

    /**
     * Private so a ServiceConfig can only come from build; the nested builder may call it because
     * it is a member of this class.
     */
    private ServiceConfig(){}

    /**
     * Its fields are package-private, so code in this package can also assign them directly
     * instead of through the with* methods.
     */
    public static class ServiceConfigBuilder{
        MessageDecoder decoder;

        String endpoint;

        TunnelRequestHandler encoder;

        TextInputListener retryPolicy;

        ImageLoader2 cache;

        Scheduler scheduler;

        MessageChannel transport;

        ResourceTypeResolver client;

        ServiceListener listener;

        WeexLoader logger;

        RequestInterceptor interceptor;

        /**
         * Each call returns a new object, so one builder can produce several configs, and changing
         * the builder afterwards leaves the references in configs already built unchanged.
         */
        public ServiceConfig build(){
            ServiceConfig config = new ServiceConfig();
            config.encoder = encoder;
            config.cache = cache;
            config.decoder = decoder;
            config.logger = logger;
            config.listener = this.listener;
            config.transport = transport;
            config.retryPolicy = retryPolicy;
            config.interceptor = interceptor;
            config.endpoint = this.endpoint;
            config.client = this.client;
            config.scheduler = this.scheduler;
            return config;
        }

        /**
         * Each with* method overwrites any earlier value for its field and returns this builder.
         */
        public ServiceConfigBuilder withListener(ServiceListener listener){
            this.listener = listener;
            return this;
        }

        public ServiceConfigBuilder withDecoder(MessageDecoder decoder){
            this.decoder = decoder;
            return this;
        }

        public ServiceConfigBuilder withEndpoint(String endpoint){
            this.endpoint = endpoint;
            return this;
        }

        public ServiceConfigBuilder withEncoder(TunnelRequestHandler encoder){
            this.encoder = encoder;
            return this;
        }

        public ServiceConfigBuilder withCache(ImageLoader2 cache){
            this.cache = cache;
            return this;
        }

        public ServiceConfigBuilder withScheduler(Scheduler scheduler){
            this.scheduler = scheduler;
            return this;
        }

        public ServiceConfigBuilder withRetryPolicy(TextInputListener retryPolicy){
            this.retryPolicy = retryPolicy;
            return this;
        }

        public ServiceConfigBuilder withTransport(MessageChannel transport){
            this.transport = transport;
            return this;
        }

        public ServiceConfigBuilder withClient(ResourceTypeResolver resourceTypeResolver2){
            this.client = resourceTypeResolver2;
            return this;
        }

        public ServiceConfigBuilder withLogger(WeexLoader logger){
            this.logger = logger;
            return this;
        }

        public ServiceConfigBuilder withInterceptor(RequestInterceptor interceptor){
            this.interceptor = interceptor;
            return this;
        }

    }
}
