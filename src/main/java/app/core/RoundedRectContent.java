/*
 * Builds a rounded-rectangle Path from three animated values, caches it, and redraws the drawable
 * when the values change. The constructor attaches the center position, size and corner radius
 * animations to the layer and listens to each one. A value change runs invalidate, which clears
 * pathDirty and asks the drawable to redraw. getPath rebuilds only while pathDirty is false and
 * sets it true afterwards, so the flag marks the cached path as current. setContents must run
 * before getPath for trimming to take effect.
 */
package app.core;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public class RoundedRectContent implements KeyframeValue.UpdateListener, CombinedSource,
    KeyPathElement {

  private final String name;
  private final com.airbnb.lottie.mAQi0FmEhnWc9TY8 lottieDrawable;
  private final boolean hidden;
  private final Path path = new Path();
  private final RectF rect = new RectF();

  private final KeyframeValue<?, PointF> position;
  private final KeyframeValue<?, PointF> size;
  private final KeyframeValue<?, Float> cornerRadius;

  /**
   * Collects only the simultaneous trim paths found by setContents. getPath applies them to every
   * rebuilt path.
   */
  private TrimPathGroup trimPaths = new TrimPathGroup();

  private boolean pathDirty;

  public RoundedRectContent(
      com.airbnb.lottie.mAQi0FmEhnWc9TY8 lottieDrawable, BaseLayer layer, RectangleShape rr) {
    name = rr.getName();
    hidden = rr.isHidden();
    this.lottieDrawable = lottieDrawable;
    position = rr.getPosition().createAnimation();
    size = rr.getSize().createAnimation();
    cornerRadius = rr.getCornerRadius().createAnimation();

    layer.addAnimation(position);
    layer.addAnimation(size);
    layer.addAnimation(cornerRadius);

    position.addUpdateListener(this);
    size.addUpdateListener(this);
    cornerRadius.addUpdateListener(this);
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Clearing the flag forces the next getPath call to rebuild from the current animation values.
   */
  private void invalidate() {
    pathDirty = false;
    lottieDrawable.invalidateSelf();
  }

  @Override
  public void resolveKeyPath(
      KeyPath keyPath, int depth, List<KeyPath> accumulator,
      KeyPath currentPartialKeyPath) {
    KeyPathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override
  public <T> void addValueCallback(T property, ValueCallback<T> callback) {
    // Properties are matched by reference to the shared constants. Any other property is ignored
    // without error.
    if (property == com.airbnb.lottie.NagctCpqFHmFWgZdhF6j.WGGcDttCkWwKvcRu12rxE) {
      size.setValueCallback((ValueCallback<PointF>) callback);
    } else if (property == com.airbnb.lottie.NagctCpqFHmFWgZdhF6j.cd7fsNiXHchbiRt3dt9E) {
      position.setValueCallback((ValueCallback<PointF>) callback);
    } else if (property == com.airbnb.lottie.NagctCpqFHmFWgZdhF6j.XmRXP35eUl5lGhsqUt9Ozw2aQM4K) {
      cornerRadius.setValueCallback((ValueCallback<Float>) callback);
    }
  }

  @Override
  public void setContents(List<Content> contentsBefore,
      List<Content> contentsAfter) {
    // Only contents earlier in the list are scanned, and only simultaneous trims are kept.
    for (int i = 0; i < contentsBefore.size(); i++) {
      Content content = contentsBefore.get(i);
      if (content instanceof TrimPathContent) {
        TrimPathContent trimPath = (TrimPathContent) content;
        if (trimPath.getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
          trimPaths.addTrimPath(trimPath);
          trimPath.addListener(this);
        }
      }
    }
  }

  @Override
  public void onValueChanged() {
    invalidate();
  }

  @Override
  public Path getPath() {
    // True means the cached path already reflects the latest values, so it is returned untouched.
    if (pathDirty) {
      return path;
    }

    path.reset();

    // A hidden shape yields an empty path, which is still marked as current.
    if (hidden) {
      pathDirty = true;
      return path;
    }

    PointF size = this.size.getValue();
    float halfWidth = size.x / 2f;
    float halfHeight = size.y / 2f;
    float radius = cornerRadius == null
        ? 0f
        : ((FloatKeyframeValue) cornerRadius).getFloatValue();
    // Clamps the radius to half the shorter side. For a 100 by 40 size, a radius of 30 becomes 20,
    // so each short side turns into a full semicircle.
    float roundedCornersRadius = Math.min(halfWidth, halfHeight);
    if (radius > roundedCornersRadius) {
      radius = roundedCornersRadius;
    }

    PointF position = this.position.getValue();
    // The position is the center. The outline starts on the right edge and runs clockwise: down
    // the right side, bottom-right arc, left along the bottom, and so on.
    path.moveTo(position.x + halfWidth, position.y - halfHeight + radius);
    path.lineTo(position.x + halfWidth, position.y + halfHeight - radius);
    if (radius > 0) {
      // Each corner arc is drawn in a square two radii wide. Its start angles of 0, 90, 180 and
      // 270 each sweep 90 degrees into the next edge.
      rect.set(
          position.x + halfWidth - 2 * radius,
          position.y + halfHeight - 2 * radius,
          position.x + halfWidth,
          position.y + halfHeight);
      path.arcTo(rect, 0, 90, false);
    }
    path.lineTo(position.x - halfWidth + radius, position.y + halfHeight);
    if (radius > 0) {
      rect.set(
          position.x - halfWidth,
          position.y + halfHeight - 2 * radius,
          position.x - halfWidth + 2 * radius,
          position.y + halfHeight);
      path.arcTo(rect, 90, 90, false);
    }
    path.lineTo(position.x - halfWidth, position.y - halfHeight + radius);
    if (radius > 0) {
      rect.set(
          position.x - halfWidth,
          position.y - halfHeight,
          position.x - halfWidth + 2 * radius,
          position.y - halfHeight + 2 * radius);
      path.arcTo(rect, 180, 90, false);
    }
    path.lineTo(position.x + halfWidth - radius, position.y - halfHeight);
    if (radius > 0) {
      rect.set(
          position.x + halfWidth - 2 * radius,
          position.y - halfHeight,
          position.x + halfWidth,
          position.y - halfHeight + 2 * radius);
      path.arcTo(rect, 270, 90, false);
    }
    path.close();

    // Trimming runs after close, so it cuts the finished outline.
    trimPaths.apply(path);

    pathDirty = true;
    return path;
  }
}
