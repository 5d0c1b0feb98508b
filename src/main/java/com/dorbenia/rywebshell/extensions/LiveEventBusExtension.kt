/*
 * Lets any object broadcast a value under a string key through LiveEventBus, and lets
 * lifecycle-bound observers receive the values posted to that key, either directly, as lists or
 * stickily.
 */
package com.dorbenia.rywebshell.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * @description 数据通过LiveEventBus进行广播
 */
// post发送数据
fun <T : Any> Any.postObject(key: String, entity: T = Any() as T) {
    LiveEventBus.get<T>(key).post(entity)
}

//延迟发送消息
fun <T> Any.postDelayObject(key: String, entity: T = Any() as T, delay: Long) {
    // delay is in milliseconds.
    LiveEventBus.get<T>(key).postDelay(entity, delay)
}

// 接收broadcast数据
fun <T> Any.observeObject(
    key: String,
    owner: LifecycleOwner,
    clazz: Class<T>,
    accept: (t: T) -> Unit
) {
    // Each call adds a new observer tied to owner, so subscribing twice to one key delivers every
    // event twice.
    LiveEventBus.get<T>(key, clazz).observe(owner, Observer { accept(it) })
}

//监听list
// 接收broadcast数据
fun <T> Any.observeObjectList(
        key: String,
        owner: LifecycleOwner,
        clazz: Class<List<T>>,
        accept: (list: List<T>) -> Unit
) {
    LiveEventBus.get<List<T>>(key, clazz).observe(owner, Observer { accept(it) })
}

// 接收broadcast数据(如果消息发送在注册之前,是可以接收消息的,但是只会接收最新的一条)
fun <T> Any.observeObjectSticky(key: String, owner: LifecycleOwner, clazz: Class<T>,isRemove:Boolean=false, accept: (t: T) -> Unit) {
   // Kept in a local so the same instance can be handed to removeObserver.
   val observer= Observer<T> {
        accept(it)
    }
    LiveEventBus.get<T>(key, clazz).observeSticky(owner, observer)
    if(isRemove){
        LiveEventBus.get<T>(key, clazz).removeObserver(observer)
    }
}
