package il.co.calrivia.utils;

/**
 * Splash images handed to BaseStartUpManager.OnStartUpListener.onStartImages; nothing reads any
 * member of it.
 */
public class ImageSplasher {
}
