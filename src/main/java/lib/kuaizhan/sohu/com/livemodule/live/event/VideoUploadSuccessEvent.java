/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package lib.kuaizhan.sohu.com.livemodule.live.event;

public class VideoUploadSuccessEvent {
}
