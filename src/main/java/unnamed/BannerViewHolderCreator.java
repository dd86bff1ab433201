package unnamed;

/**
 * Creates the holder for each page of a banner.
 */
public interface BannerViewHolderCreator {

    BannerHolder createViewHolder();
}
