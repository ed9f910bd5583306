package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * ack接口的返回值
 */
public class AckResponse {

}
