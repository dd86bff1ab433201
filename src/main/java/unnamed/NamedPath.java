package unnamed;

/**
 * A named path of a shape layer: its name, its index in the layer and its path keyframes.
 */
public class NamedPath {
    private final String name;
    private final int index;
    private final PathKeyframeAnimation shapePath;

    public NamedPath(String name, int index, PathKeyframeAnimation shapePath) {
        this.name = name;
        this.index = index;
        this.shapePath = shapePath;
    }

    public String getName() {
        return name;
    }

    public PathKeyframeAnimation getShapePath() {
        return shapePath;
    }
}
