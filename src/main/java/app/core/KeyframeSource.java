package app.core;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;
import java.util.List;

/**
 * K is shared by the keyframes and the BaseKeyframeAnimation. A appears only in the BaseKeyframeAnimation.
 */
public interface KeyframeSource<K, A> {

    boolean isStatic();

    BaseKeyframeAnimation<K, A> getKeyframeValue();

    List<Keyframe<K>> getKeyframes();
}
