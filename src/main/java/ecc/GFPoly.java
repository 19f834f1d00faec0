/*
 * Represents a polynomial whose coefficients are elements of a GaloisField, stored highest degree
 * first with leading zeros removed, so the zero polynomial is exactly {0}. Addition and
 * subtraction are the same coefficient-wise XOR, while products use the field's multiply. Every
 * operation returns a new GFPoly and checks that both operands share the same field. toString
 * prints non-zero coefficients as powers of the generator via the field's log table.
 */
package ecc;

public final class GFPoly
{
	public final GaloisField field;
	public final int[] coefficients;

	/**
	 * An empty array is rejected. Input {0, 0, 3, 5} becomes {3, 5} and {0, 0} becomes {0}; an
	 * input without a leading zero is stored as the given array.
	 */
	public GFPoly(GaloisField field, int[] coefficients)
	{
		if (coefficients.length == 0)
			throw new IllegalArgumentException();
		this.field = field;
		int length = coefficients.length;
		if ((length > 1) && (coefficients[0] == 0)) {
			// Strip leading zero coefficients
			int firstNonZero = 1;
			while (true) {
				if ((firstNonZero >= length) || (coefficients[firstNonZero] != 0))
					break;
				firstNonZero++;
			}
			if (firstNonZero == length) {
				this.coefficients = new int[] { 0 };
				return;
			}
			this.coefficients = new int[length - firstNonZero];
			System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
			return;
		}
		this.coefficients = coefficients;
	}

	/**
	 * The shorter array is aligned to the low-degree end. For {1, 2, 3} and {4, 5} the difference
	 * is 1, giving {1, 2^4, 3^5} = {1, 6, 6}.
	 */
	public final GFPoly addOrSubtract(GFPoly other)
	{
		GaloisField otherField = other.field;
		if (!this.field.equals(otherField))
			throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
		if (isZero())
			return other;
		if (other.isZero())
			return this;
		int[] larger = this.coefficients;
		int[] smaller = other.coefficients;
		if (larger.length <= smaller.length) {
			int[] temp = larger;
			larger = smaller;
			smaller = temp;
		}
		int[] sumDiff = new int[larger.length];
		int lengthDiff = larger.length - smaller.length;
		System.arraycopy(larger, 0, sumDiff, 0, lengthDiff);
		for (int j = lengthDiff; j < larger.length; j++)
			sumDiff[j] = (smaller[(j - lengthDiff)] ^ larger[j]);
		return new GFPoly(this.field, sumDiff);
	}

	public final int evaluateAt(int point)
	{
		// Point 0 needs only the constant term, and point 1 only the XOR of all coefficients,
		// since every power of 1 is 1.
		if (point == 0)
			return getCoefficient(0);
		int[] coefficients = this.coefficients;
		int length;
		int sum;
		if (point == 1) {
			// Sum of all coefficients
			length = coefficients.length;
			sum = 0;
			for (int index = 0; index < length; index++) {
				int coefficient = coefficients[index];
				GaloisField defaultField = GaloisField.defaultField;
				sum ^= coefficient;
			}
			return sum;
		}
		// Horner's method
		int result = coefficients[0];
		length = coefficients.length;
		for (int index = 1; index < length; index++) {
			GaloisField field = this.field;
			result = coefficients[index] ^ field.multiply(point, result);
		}
		return result;
	}

	/**
	 * Degree counts from the end of the array: with {3, 5}, degree 0 is 5 and degree 1 is 3.
	 * Degrees beyond the stored length raise an index exception.
	 */
	public final int getCoefficient(int degree)
	{
		int[] coefficients = this.coefficients;
		return coefficients[(-1 + coefficients.length - degree)];
	}

	public final boolean isZero()
	{
		return this.coefficients[0] == 0;
	}

	public final GFPoly multiplyScalar(int scalar)
	{
		GaloisField field = this.field;
		if (scalar == 0)
			return field.zero;
		if (scalar == 1)
			return this;
		int[] coefficients = this.coefficients;
		int length = coefficients.length;
		int[] product = new int[length];
		for (int j = 0; j < length; j++)
			product[j] = field.multiply(coefficients[j], scalar);
		return new GFPoly(field, product);
	}

	public final GFPoly multiply(GFPoly other)
	{
		GaloisField field = this.field;
		if (!field.equals(other.field))
			throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
		if ((isZero()) || (other.isZero()))
			return field.zero;
		int[] thisCoefficients = this.coefficients;
		int thisLength = thisCoefficients.length;
		int[] otherCoefficients = other.coefficients;
		int otherLength = otherCoefficients.length;
		// Two polynomials of lengths 3 and 2 give a product of length 4; each pair of terms is
		// XOR-accumulated at index k + n.
		int[] product = new int[thisLength + otherLength - 1];
		for (int k = 0; k < thisLength; k++) {
			int thisCoefficient = thisCoefficients[k];
			for (int n = 0; n < otherLength; n++) {
				int position = k + n;
				product[position] ^= field.multiply(thisCoefficient, otherCoefficients[n]);
			}
		}
		return new GFPoly(field, product);
	}

	/**
	 * Multiplies by scalar times x to the given degree: the scaled coefficients fill the front of
	 * a longer array, and the trailing zeros shift every term up by degree.
	 */
	public final GFPoly multiplyByMonomial(int degree, int scalar)
	{
		if (degree < 0)
			throw new IllegalArgumentException();
		GaloisField field = this.field;
		if (scalar == 0)
			return field.zero;
		int[] coefficients = this.coefficients;
		int length = coefficients.length;
		int[] product = new int[degree + length];
		for (int j = 0; j < length; j++)
			product[j] = field.multiply(coefficients[j], scalar);
		return new GFPoly(field, product);
	}

	@Override
	public final String toString()
	{
		if (isZero())
			return "0";
		StringBuilder result = new StringBuilder(8 * (-1 + this.coefficients.length));
		int length = this.coefficients.length;
		for (int degree = length - 1; degree >= 0; degree--) {
			int coefficient = getCoefficient(degree);
			if (coefficient == 0)
				continue;
			if (coefficient < 0) {
				result.append(degree == length - 1 ? "-" : " - ");
				coefficient = -coefficient;
			} else if (result.length() > 0) {
				result.append(" + ");
			}
			if ((degree == 0) || (coefficient != 1)) {
				GaloisField field = this.field;
				if (coefficient == 0)
					throw new IllegalArgumentException();
				// The log table maps a non-zero field element to its exponent of the generator,
				// printed as 1, a or a^n.
				int power = field.logTable[coefficient];
				if (power == 0) {
					result.append('1');
				} else if (power == 1) {
					result.append('a');
				} else {
					result.append("a^");
					result.append(power);
				}
			}
			if (degree != 0) {
				if (degree == 1) {
					result.append('x');
				} else {
					result.append("x^");
					result.append(degree);
				}
			}
		}
		return result.toString();
	}
}
