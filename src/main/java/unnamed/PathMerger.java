/*
 * Merges the path contents that precede it in a content list into one Path, as its MergePaths mode
 * selects. collectPreviousShapes has to run first: it moves each earlier PathContent out of the
 * list into shapes, nearest first. getPath then rebuilds resultPath on every call. It either joins
 * all shapes or applies a Path boolean operation between the nearest shape and the combined
 * contours of the rest.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.os.Build;

import com.airbnb.lottie.model.content.MergePaths;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PathMerger implements PathContent, ContentModifier {

  private final Path firstPath = new Path();
  private final Path otherPaths = new Path();
  private final Path resultPath = new Path();
  private final String name;
  private final List<PathContent> shapes = new ArrayList<>();
  private final MergePaths mergePaths;

  public PathMerger(MergePaths mergePaths) {
    this.name = mergePaths.getName();
    this.mergePaths = mergePaths;
  }

  private void addAllPaths() {
    for (int i = 0; i < shapes.size(); i++) {
      resultPath.addPath(shapes.get(i).getPath());
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT) // Path.OP is only available in KitKat+
  private void applyOp(Path.Op op) {
    otherPaths.reset();
    firstPath.reset();

    // Walks from the farthest shape down to index 1, gathering every shape but the nearest into
    // otherPaths.
    for (int i = shapes.size() - 1; i >= 1; i--) {
      PathContent content = shapes.get(i);

      if (content instanceof ContentGroup) {
        ContentGroup contentGroup = (ContentGroup) content;
        List<PathContent> pathList = contentGroup.getPathContents();
        for (int j = pathList.size() - 1; j >= 0; j--) {
          Path path = pathList.get(j).getPath();
          // Group members are mapped through their group's transform so they line up with
          // ungrouped shapes.
          path.transform(contentGroup.getTransformMatrix());
          otherPaths.addPath(path);
        }
      } else {
        otherPaths.addPath(content.getPath());
      }
    }

    // shapes must hold at least one item here, since get(0) throws on an empty list.
    PathContent lastContent = shapes.get(0);
    if (lastContent instanceof ContentGroup) {
      ContentGroup contentGroup = (ContentGroup) lastContent;
      List<PathContent> pathList = contentGroup.getPathContents();
      for (int i = 0; i < pathList.size(); i++) {
        Path path1 = pathList.get(i).getPath();
        path1.transform(contentGroup.getTransformMatrix());
        firstPath.addPath(path1);
      }
    } else {
      firstPath.set(lastContent.getPath());
    }
    resultPath.op(firstPath, otherPaths, op);
  }

  @Override public void collectPreviousShapes(ListIterator<Content2> contentsBefore) {
    // Steps back past everything up to and including this merger, so only items before it are
    // collected.
    while (contentsBefore.hasPrevious() && contentsBefore.previous() != this) { }
    while (contentsBefore.hasPrevious()) {
      Content2 content = contentsBefore.previous();
      if (content instanceof PathContent) {
        this.shapes.add((PathContent) content);
        // The taken item leaves the caller's list, so from here on the merger alone holds it.
        contentsBefore.remove();
      }
    }
  }

  @Override public void setContents(
      List<Content2> contentsBefore, List<Content2> contentsAfter) {
    for (int i = 0; i < shapes.size(); i++) {
      shapes.get(i).setContents(contentsBefore, contentsAfter);
    }
  }

  @Override public String getName() {
    return name;
  }

  @Override public Path getPath() {
    // Clearing first keeps repeated calls from piling earlier results into the returned path.
    resultPath.reset();

    switch (mergePaths.getMode()) {
      case MERGE:
        //组合
        addAllPaths();
        break;
      case ADD:
        //并集
        applyOp(Path.Op.UNION);
        break;
      case SUBTRACT:
        //差集
        applyOp(Path.Op.REVERSE_DIFFERENCE);
        break;
      case INTERSECT:
        //交集
        applyOp(Path.Op.INTERSECT);
        break;
      case EXCLUDE_INTERSECTIONS:
        //异或
        applyOp(Path.Op.XOR);
        break;
      default:
    }

    return resultPath;
  }
}
