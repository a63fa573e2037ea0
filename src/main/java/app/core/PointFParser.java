/*
 * Converts the next JSON value from a JsonTokenReader into a PointF scaled by the given factor.
 * Arrays and objects go to JsonHelper.readPoint, while a bare pair of numbers is read in place.
 * The single shared INSTANCE is the only way to get one.
 */
package app.core;

import android.graphics.PointF;

public class PointFParser implements ValueParser  <PointF> {

    public static final PointFParser INSTANCE = new  PointFParser();

    private PointFParser()  {
    }



    @Override
    public PointF  parse(JsonTokenReader  reader, float scale) {
        JsonTokenReader.Token token = reader.peek();
        // Array and object forms both go to the same helper, which handles either layout.
        if  (token == JsonTokenReader.Token.BEGIN_ARRAY) {
            return JsonHelper.readPoint(reader, scale);
        } else if (token == JsonTokenReader.Token.BEGIN_OBJECT) {
            return JsonHelper.readPoint(reader, scale);
        } else if (token == JsonTokenReader.Token.NUMBER) {
            // Reads x then y from two consecutive numbers, each multiplied by scale; the values 2
            // and 3 at scale 1.5 give (3.0, 4.5). Any further values at that level are skipped.
            PointF  point = new PointF((float) reader.nextDouble() * scale, (float) reader.nextDouble() * scale);
            while (reader.hasNext()) {
                reader.skipValue();
            }
            return point;
        } else  {
            // Any other token, such as a string or null, fails with the token named in the
            // message.
            throw new IllegalArgumentException("Cannot convert json to point. Next token is " + token);
        }
    }
}
