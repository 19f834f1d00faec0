package ecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GFPolyTest {

    /**
     * Reed-Solomon correction rests on the generator polynomial, the product of (x - a^i), being
     * zero at each a^i and nowhere else among them: this needs the field's tables, multiply,
     * addOrSubtract and evaluateAt to agree.
     */
    @Test
    public void generatorPolynomialVanishesAtItsRoots() {
        for (GaloisField field : new GaloisField[] {GaloisField.STANDARD, GaloisField.QR_CODE_FIELD_256}) {
            GFPoly generator = field.one;
            for (int i = 0; i < 10; i++) {
                GFPoly factor = new GFPoly(field, new int[] {1, field.expTable[i + field.generatorBase]});
                generator = generator.multiply(factor);
            }
            assertEquals(11, generator.coefficients.length);
            for (int i = 0; i < 10; i++) {
                assertEquals(0, generator.evaluateAt(field.expTable[i + field.generatorBase]));
            }
            assertTrue(generator.evaluateAt(field.expTable[10 + field.generatorBase]) != 0);
            // Adding a polynomial to itself cancels every term down to the zero polynomial
            assertTrue(generator.addOrSubtract(generator).isZero());
            assertEquals(1, generator.addOrSubtract(generator).coefficients.length);
        }
    }
}
