/*
 * Keeps one shared WebSocket client and a static map from message code to listeners. Each incoming
 * text is parsed to a MessageBean and handed to every listener under its code. Every instance
 * listens to the heartbeat code itself. Once open, it runs a 10-second tick that reconnects a
 * closed socket, closes one whose last heartbeat got no reply, or sends a new heartbeat. init must
 * run before send, which uses the lateinit client, and close turns reconnecting off and stops the
 * tick.
 */
package com.example.netpas.websocket

import com.example.netpas.utils.GsonUtil
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.net.URI
import java.util.concurrent.TimeUnit
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft
import org.java_websocket.handshake.ServerHandshake

class SocketClient:WebSocketClient,MessageListener{
    /**
     * Cleared by close() or by a server-side close; while it is false, onClose stops the
     * heartbeat.
     */
    private var isReconnect = true
    /**
     * Set when a tick starts or a heartbeat reply arrives, and cleared on each send. A tick that
     * finds it still false closes the socket.
     */
    private var isHeartbeatAnswer = false
    private lateinit var heartbeatDisposable:Disposable

    constructor(uri: URI): super(uri){
        setOnMessageListener(MessageType.HEARTBEAT.code,this)
    }
    constructor(uri: URI,draft: Draft): super(uri,draft){
        setOnMessageListener(MessageType.HEARTBEAT.code,this)
    }

    companion object{
        /**
         * Set only by init: send before init throws, while close before init does nothing.
         */
        lateinit var client:SocketClient

        //按消息类型保存的监听列表
        private val map = HashMap<Int, ArrayList<MessageListener>>()

        //初始化socket
        fun init(url:String){
            client = SocketClient(URI(url))
            client.connect()
        }

        //关闭socket
        fun close(){
            if(this::client.isInitialized){
                client.close()
            }
        }

        /*   插入监听服务器消息数据方法  */
        fun setOnMessageListener(messageType: Int,messageListener: MessageListener){
            // Adding the same listener twice makes it get each message twice.
            if(!map.containsKey(messageType)){
                map[messageType] = arrayListOf()
            }
            map[messageType]?.add(messageListener)
        }

        /*   移除服务器监听数据方法     */
        fun removeOnMessageListener(messageListener: MessageListener){
            // Removes one occurrence from every code's list, and emptied lists stay in the map.
            for((_,listener) in map){
                listener.remove(messageListener)
            }
        }


        /*   发送方法    */
        fun send(messageBean: MessageBean){
            client.send(GsonUtil.toJson(messageBean))
        }

    }

    /*   打开socket链接   */
    override fun onOpen(handshakedata: ServerHandshake?) {
        //发送心跳包
        heartbeat()
    }


    /*   连接消息反馈   */
    override fun onMessage(message: String?) {
        // A parse error or a listener's exception ends up in the catch, so a throwing listener
        // stops the listeners after it for that message.
        try {
            message?.let {
                val messageBean = GsonUtil.fromJson2Object(message, MessageBean::class.java)
                map[messageBean.code]?.let {
                    for (listener in it){
                        listener.onSocketMessage(messageBean)
                    }
                }
            }
        } catch (e: Exception) {
            println("---------------消息解析异常："+e.message)
        }
    }


    /**
     * code : 1000正常关闭 ；
     * code : 1002： 异常关闭；
     * remote用于指定是客户端还是服务器断开连接。为true表示是服务器断开连接的。为false 表示是客户端主动断开的连接
     */
    /*   关闭连接   */
    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        // A local drop leaves isReconnect true, so the tick keeps running and reconnects on its
        // next run.
        if(remote) isReconnect = false
        if(!isReconnect){
            if(this::heartbeatDisposable.isInitialized && !heartbeatDisposable.isDisposed){
                heartbeatDisposable.dispose()
            }
        }
    }

    /*   连接异常   */
    override fun onError(ex: Exception?) {
        println("---------------出错了："+ex?.message)

    }



    /*   主动断开     */
    override fun close() {
        // Set before super.close() so that the onClose which follows stops the heartbeat.
        isReconnect = false
        removeOnMessageListener(this)
        super.close()
    }

    //开启心跳包
    private fun heartbeat(){
        // A reconnect opens again: the earlier heartbeat stops, or it would outlive close().
        if (this::heartbeatDisposable.isInitialized) heartbeatDisposable.dispose()
        // Starts as answered, so the first tick, 10 seconds in, sends a heartbeat instead of
        // closing.
        isHeartbeatAnswer = true
        heartbeatDisposable = Observable.interval(10, TimeUnit.SECONDS).subscribe {
            if (isClosed){
                println("---------------关闭重连")
                reconnect()         //通道已关闭的状态下重连
                // reconnect() closes through the close() override, which stops reconnecting and
                // drops this client's heartbeat listener: take both back.
                isReconnect = true
                setOnMessageListener(MessageType.HEARTBEAT.code,this)
            }else{
                if(!isHeartbeatAnswer) {
                    println("---------------无回复关闭")
                    // Calling super.close() skips the override, so reconnecting stays on and the
                    // next tick finds the socket closed and reconnects.
                    super.close()
                } else {
                    println("---------------发送消息")
                    isHeartbeatAnswer = false
                    send(MessageBean(MessageType.HEARTBEAT.code,""))
                }
            }
        }
    }

    /*   收到服务器消息回调，心跳回复时重置标记    */
    override fun onSocketMessage(messageBean: MessageBean) {
        println("---------------收到消息："+messageBean.code)
        if(messageBean.code == MessageType.HEARTBEAT.code){
            println("---------------收到消息,重置收到消息")
            isHeartbeatAnswer = true
        }
    }

}
