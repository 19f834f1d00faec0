package ecc;

/**
 * A finite field GF(size) built from a primitive polynomial, with the tables that make its
 * arithmetic a lookup. generatorBase is the power of the generator that a Reed-Solomon code over
 * the field starts at.
 */
public final class GaloisField
{
	/** The field of the codes corrected through app.features.ComponentHolder: x^6 + x + 1, base 1. */
	public static final GaloisField STANDARD = new GaloisField(0x43, 64, 1);
	/** The 256-element field x^8 + x^4 + x^3 + x^2 + 1, base 0. */
	public static final GaloisField QR_CODE_FIELD_256 = new GaloisField(0x011D, 256, 0);
	public static final GaloisField defaultField = QR_CODE_FIELD_256;

	public final int[] expTable;
	public final int[] logTable;
	public final GFPoly zero;
	public final GFPoly one;
	public final int size;
	public final int primitive;
	public final int generatorBase;

	public GaloisField(int primitive, int size, int generatorBase)
	{
		this.primitive = primitive;
		this.size = size;
		this.generatorBase = generatorBase;
		this.expTable = new int[size];
		this.logTable = new int[size];
		int value = 1;
		for (int power = 0; power < size; power++) {
			this.expTable[power] = value;
			value <<= 1;
			if (value >= size)
				value = (value ^ primitive) & (size - 1);
		}
		// logTable[0] stays 0: zero has no logarithm and is never looked up as one.
		for (int power = 0; power < size - 1; power++)
			this.logTable[this.expTable[power]] = power;
		this.zero = new GFPoly(this, new int[] { 0 });
		this.one = new GFPoly(this, new int[] { 1 });
	}

	/** coefficient·x^degree; a zero coefficient gives the zero polynomial. */
	public final GFPoly buildMonomial(int degree, int coefficient)
	{
		if (degree < 0)
			throw new IllegalArgumentException();
		if (coefficient == 0)
			return this.zero;
		int[] coefficients = new int[degree + 1];
		coefficients[0] = coefficient;
		return new GFPoly(this, coefficients);
	}

	public final int inverse(int value)
	{
		if (value == 0)
			throw new ArithmeticException();
		return this.expTable[(this.size - 1 - this.logTable[value]) % (this.size - 1)];
	}

	public final int multiply(int a, int b)
	{
		if (a == 0 || b == 0)
			return 0;
		return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
	}

	@Override
	public final String toString()
	{
		return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
	}
}
