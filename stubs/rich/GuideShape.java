package rich;

/**
 * Stand-in for the newbie-guide library's shapes: the outline a highlight is cut out with.
 */
public class GuideShape {

    public enum ShapeType {
        /** A rectangle with rounded corners of the highlight's round radius. */
        ROUND_RECTANGLE
    }
}
