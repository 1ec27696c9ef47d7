/*
 * Holds the risk-check verdict that Gson fills from the reply's result field.
 */
package rich;

import java.io.Serializable;

/**
 * 风控结果类
 */
public class RiskResult implements Serializable {

    /**
     * PASS：通过
     */
    private String result;

    public String getResult() {
        return result;
    }
}
