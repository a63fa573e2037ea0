package app.core;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.KeyPathElement;

/**
 * Joins KeyPathElement and Content into one type and adds no members.
 */
public interface CombinedSource extends KeyPathElement, Content {

}
