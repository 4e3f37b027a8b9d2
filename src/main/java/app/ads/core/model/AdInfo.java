/*
 * Carries the slot id of a clicked ad and where it was clicked. The coordinates stay 0 until set,
 * and each setter returns this so the calls chain.
 */
package app.ads.core.model;

public class AdInfo {
    private final String slotId;
    private double clickX;
    private double clickY;

    public AdInfo(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public double getClickX() {
        return clickX;
    }

    public AdInfo setClickX(double clickX) {
        this.clickX = clickX;
        return this;
    }

    public double getClickY() {
        return clickY;
    }

    public AdInfo setClickY(double clickY) {
        this.clickY = clickY;
        return this;
    }
}
