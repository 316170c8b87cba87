package com.teldetro.wwtpos;

import static org.junit.Assert.assertEquals;

import com.teldetro.wwtpos.utils.NumberToCN;
import com.teldetro.wwtpos.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules of the small utilities the payment, shift and order jobs rest on. */
public class UtilsRulesTest extends AppTestBase {

    @Test
    public void moneyInCapitalWordsRoundsHalfUpToFen() {
        // The cash and scan screens hand over new BigDecimal(double), 0.28999... here.
        assertEquals("贰角玖分", NumberToCN.number2CNMontrayUnit(new BigDecimal(0.29)));
        assertEquals("零元整", NumberToCN.number2CNMontrayUnit(new BigDecimal(0.0)));
        assertEquals("壹万零壹拾元零伍分", NumberToCN.number2CNMontrayUnit(new BigDecimal("10010.05")));
    }

    @Test
    public void timeStampsAreSecondsAsTextOrMillisAndDaysCountEitherWay() {
        String pattern = "yyyy-MM-dd HH:mm";
        long millis = new GregorianCalendar(2024, 0, 2, 3, 4).getTimeInMillis();
        assertEquals(millis, TimeUtils.dateToStamp("2024-01-02 03:04", pattern));
        assertEquals(String.valueOf(millis / 1000), TimeUtils.date2TimeStamp("2024-01-02 03:04", pattern));
        assertEquals("", TimeUtils.date2TimeStamp(null, pattern));
        assertEquals("", TimeUtils.date2TimeStamp("2024/01/02", pattern));

        // The order filter refuses more than 31 days, whichever end was picked first.
        assertEquals(31, TimeUtils.countDays(TimeUtils.getDateFromStr("2024-01-01 00:00", pattern),
                TimeUtils.getDateFromStr("2024-02-01 00:00", pattern)));
        assertEquals(32, TimeUtils.countDays(TimeUtils.getDateFromStr("2024-02-02 00:00", pattern),
                TimeUtils.getDateFromStr("2024-01-01 00:00", pattern)));
    }
}
