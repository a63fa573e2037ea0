/*
 * Reads one shape fill object from a Lottie JSON stream and builds a ShapeFill from it. It loops
 * over the object's keys and dispatches on each key's index in the options list. Keys that are not
 * listed are skipped. Absent keys leave name, color and opacity null and both flags false.
 */
package app.core;

import android.graphics.Path;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableColorValue;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.content.ShapeFill;
import com.airbnb.lottie.parser.AnimatableValueParser;
import com.airbnb.lottie.parser.moshi.JsonReader;
import java.io.IOException;

class ShapeFillParser {

  /**
   * The position of each key here is the case number it maps to in parse. Reordering this list
   * would break the switch.
   */
  private static final JsonReader
      .Options names =
      JsonReader.Options.of(
          "nm", "c", "o", "fillEnabled", "r", "hd");

  static ShapeFill parse(
      JsonReader reader, LottieComposition composition) throws IOException {
    String name = null;
    AnimatableColorValue color = null;
    AnimatableIntegerValue opacity = null;
    int fillTypeInt = 1; // Winding
    boolean fillEnabled = false;
    boolean hidden = false;

    // The caller must have already opened the object and must close it afterwards; this loop reads
    // only its members.
    while (reader.hasNext()) {
      switch (reader.selectName(names)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          color = AnimatableValueParser.parseColor(reader, composition);
          break;
        case 2:
          opacity = AnimatableValueParser.parseInteger(reader, composition);
          break;
        case 3:
          fillEnabled = reader.nextBoolean();
          break;
        case 4:
          fillTypeInt = reader.nextInt();
          break;
        case 5:
          hidden = reader.nextBoolean();
          break;
        // selectName reports no match, so the unknown key and its whole value are consumed.
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

    // Only a fill type of 1 gives WINDING. Any other number, for example 2, gives EVEN_ODD.
    return
        new ShapeFill(
            name,
            fillEnabled,
            fillTypeInt == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD,
            color,
            opacity,
            hidden);
  }
}
