package app.promotion;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.RouteSettings;
import app.sales.SessionLoader;

/**
 * The order total rule of OrderCalculator.applyRoundOff: balance = base - secondary - third -
 * header discount + tax, rounded to 2 decimals and then to AppConfig.roundingUnit by
 * AppConfig.roundOffMode. Expected values are worked out by hand from that rule.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderCalculatorRoundOffTest {

    @Before
    public void setUp() {
        OrderCalculator.resetTotals();
        RouteSettings.param220 = 0;
        CustomerRepository.isTaxable = 0;
        AppConfig.discountPercent = 0.0f;
        AppConfig.roundingUnit = 0.05;
        SessionLoader.amountDecimals = 2;
        RouteRepository.routeType = 1;
    }

    @After
    public void tearDown() {
        RouteRepository.routeType = 0;
        OrderCalculator.resetTotals();
    }

    private static double roundOff(double base, int mode) {
        OrderCalculator.headerDiscountBase = base;
        AppConfig.roundOffMode = mode;
        OrderCalculator.applyRoundOff();
        return OrderCalculator.balanceDueAmount;
    }

    /** 20 - 5 - 2 - 1 + 0.37 tax = 12.37; fraction 0.37 mod 0.05 = 0.02, mode 1 adds 0.03. */
    @Test
    public void mode1RoundsComposedBalanceUpToNextUnit() {
        OrderCalculator.secondaryDiscountBase = 5.0;
        OrderCalculator.thirdDiscountBase = 2.0;
        OrderCalculator.headerDiscountAmount = 1.0;
        OrderCalculator.totalTaxAmount = 0.37;
        assertEquals(12.40, roundOff(20.0, 1), 1e-9);
    }

    /** Mode 2 drops the remainder; mode 3 goes down below half the unit (0.025), up otherwise. */
    @Test
    public void mode2RoundsDownAndMode3RoundsToNearerUnit() {
        assertEquals(12.35, roundOff(12.37, 2), 1e-9);
        assertEquals(12.35, roundOff(12.37, 3), 1e-9);
        assertEquals(12.40, roundOff(12.38, 3), 1e-9);
    }

    /** Route types 6 and 12 skip rounding: the raw balance is kept, not even cut to 2 decimals. */
    @Test
    public void routeType6KeepsUnroundedBalance() {
        RouteRepository.routeType = 6;
        assertEquals(12.374, roundOff(12.374, 1), 1e-9);
    }
}
