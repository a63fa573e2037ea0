package app.core;

import java.util.List;

/**
 * K is shared by the keyframes and the KeyframeValue. A appears only in the KeyframeValue.
 */
public interface KeyframeSource<K, A> {

    boolean isStatic();

    KeyframeValue<K, A> getKeyframeValue();

    List<Keyframe<K>> getKeyframes();
}
