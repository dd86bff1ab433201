package unnamed;

/**
 * Told when a cloud document link is pasted into the conversation input.
 */
public interface OnCloudDocLinkPastedListener {
    void onCloudDocLinkPasted(String link);
}
