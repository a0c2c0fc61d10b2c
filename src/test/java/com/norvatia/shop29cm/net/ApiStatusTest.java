/*
 * Checks how HttpLoader.APIStatus turns a reply's "result" field into a ResultType and copies its
 * "text" into the fail or maintenance message.
 */
package com.norvatia.shop29cm.net;

import com.norvatia.shop29cm.net.HttpLoader.ResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The reply's "result" that every loader's job rests on. */
@RunWith(RobolectricTestRunner.class)
public class ApiStatusTest {

    /**
     * APIStatus is an inner class and needs an enclosing HttpLoader; any concrete loader works, so
     * CartCountLoader is built with a null second argument.
     */
    private static HttpLoader.APIStatus status(String json) {
        HttpLoader loader = new CartCountLoader(RuntimeEnvironment.getApplication(), null);
        // The HttpResult is marked successful so that APIStatus reads the JSON contents.
        return loader.new APIStatus(new HttpResult().setResult(true).setContents(json));
    }

    @Test
    public void readsOkFailAndMaintenanceWithTheirTexts() {
        assertEquals(ResultType.OK, status("{\"result\":\"ok\"}").resultType);

        HttpLoader.APIStatus fail = status("{\"result\":\"fail\",\"text\":\"품절된 상품입니다.\"}");
        assertEquals(ResultType.FAIL, fail.resultType);
        assertEquals("품절된 상품입니다.", fail.faileMesssage);

        HttpLoader.APIStatus maintenance = status("{\"result\":\"MAINTENANCE\",\"text\":\"점검 중\"}");
        assertEquals(ResultType.MAINTENANCE, maintenance.resultType);
        assertEquals("점검 중", maintenance.maintenanceMessage);
    }

    @Test
    public void takesAnUnknownResultAsFail() {
        // Any result other than ok or MAINTENANCE is read as FAIL.
        assertEquals(ResultType.FAIL, status("{\"result\":\"error\"}").resultType);
    }
}
