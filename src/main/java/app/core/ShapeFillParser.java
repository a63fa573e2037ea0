package app.core;

import android.graphics.Path;

class ShapeFillParser {

  /**
   * Index order here fixes the switch cases below: nm is 0, c is 1, through hd at 5.
   */
  private static final JsonReader
      .Options names =
      JsonReader.Options.of(
          "nm", "c", "o", "fillEnabled", "r", "hd");

  static ShapeFill parse(
      JsonReader reader, com.airbnb.lottie.rpWgoUuDuBIbF8 composition) {
    String name = null;
    AnimatableColorValue color = null;
    AnimatableOpacityValue opacity = null;
    // Only a value of exactly 1 maps to WINDING; any other number read from r gives EVEN_ODD.
    int fillTypeInt = 1; // Winding
    boolean fillEnabled = false;
    boolean hidden = false;

    while (reader.hasNext()) {
      switch (reader.selectName(names)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          color = AnimatableValueParser.parseColor(reader, composition);
          break;
        case 2:
          opacity = AnimatableValueParser.parseOpacity(reader, composition);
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
        // Unknown keys are skipped whole, so the reader stays aligned on the next name.
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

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
