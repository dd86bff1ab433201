package selneLio;

/**
 * Reports facts about a host as strings: its name, operating system, kernel, platform and a UUID.
 */
public abstract interface HostInformation {
    public abstract String getHostName();

    public abstract String getOS();

    public abstract String getOSVersion();

    public abstract String getKernelVersion();

    public abstract String getKernelArch();

    public abstract String getPlatform();

    public abstract String getUUID();
}
