package rich;

/**
 * Where a share goes: WeChat friend, WeChat moments, QQ friend, QQ zone, or the gallery.
 */
public enum ShareChannel {
    WX, WX_ZONE, QQ, QQ_ZONE, SAVE_IMG
}
