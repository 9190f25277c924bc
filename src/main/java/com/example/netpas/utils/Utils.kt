/*
 * Adds String, view and screen extensions for a main-thread toast, input checks for phone, mail,
 * password and SMS code, a VIP icon picker, and showing or hiding the shared loading dialog
 * through LoadingUtils.instance. The plain functions at the end only forward to these extensions.
 * Their @JvmName keeps their JVM names from clashing with the compiled extensions.
 */
package com.example.netpas.utils

import android.app.Activity
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.StringUtils
import com.example.netpas.R.mipmap
import com.example.netpas.base.getAppContext
import com.lxj.xpopup.core.BasePopupView
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

//扩展Toast函数
fun String.toast(){
    // Empty strings show nothing, and the toast is posted on the main dispatcher, so any thread
    // may call this.
    if(!StringUtils.isEmpty(this)){
        CoroutineScope(Dispatchers.Main).launch {
            ToastUtils.showToast(getAppContext(),this@toast)
        }
    }
}



//判断是否是手机号码
fun String.isPhone():Boolean{
    // Only 11 digits starting with 1 pass; spaces or a country prefix fail.
    val phoneRegex = "^1\\d{10}$".toRegex()
    return matches(phoneRegex)
}

//判断是否是电子邮箱
fun String.isMail():Boolean{
    val regEx1 = "^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"
    val p: Pattern = Pattern.compile(regEx1)
    val m: Matcher = p.matcher(this)
    return m.matches()
}


//判断密码长度填写是否合理
fun String?.isPassword():Boolean{
    // Null fails, and only the length is checked: 6 to 12 characters, both ends included.
    return this != null && length in 6..12
}

//验证码判断
fun String?.isSmsCode():Boolean{
    // Only the length is checked, so any six characters pass, digits or not.
    return this != null && length == 6
}

//设置vip图标方法
fun ImageView?.setVipIcon(vipType:Int){
    // A null view is skipped; 1 and 2 pick their own icons, and any other type shows the free one.
    this?.let { view->
       view.setImageResource(
           when (vipType) {
               1 -> mipmap.vip
               2 -> mipmap.svip
               else -> mipmap.free
           }
       )
    }
}

/*
* 拓展当前页面方法,在Activity等显示loading弹窗
* */
fun Activity.showLoading(){
    LoadingUtils.instance.showLoading(this)
}

/*
* 拓展当前页面方法,在Fragment等显示loading弹窗
* */
fun Fragment.showLoading(){
    // requireContext throws if the fragment is not attached.
    LoadingUtils.instance.showLoading(requireContext())
}

/*
* 拓展当前页面方法,在BasePopupView等显示loading弹窗
* */
fun BasePopupView.showLoading(){
    LoadingUtils.instance.showLoading(context)
}


/*
* 拓展当前页面方法,任意类型均可关闭loading弹窗
* */
fun Any.dismissLoading(){
    // The receiver is unused, so any object can close the shared dialog.
    LoadingUtils.instance.dismissLoading()
}

// The same calls in plain form, as the screens make them
@JvmName("toastText")
fun toast(text: String?) = text?.toast()

@JvmName("isPhoneText")
fun isPhone(text: String) = text.isPhone()

@JvmName("isMailText")
fun isMail(text: String) = text.isMail()

@JvmName("isPasswordText")
fun isPassword(text: String?) = text.isPassword()

@JvmName("isSmsCodeText")
fun isSmsCode(text: String?) = text.isSmsCode()

@JvmName("setVipIconOf")
fun setVipIcon(view: ImageView?, vipType: Int) = view.setVipIcon(vipType)

@JvmName("showLoadingOn")
fun showLoading(activity: Activity) = activity.showLoading()

@JvmName("showLoadingOn")
fun showLoading(fragment: Fragment) = fragment.showLoading()

@JvmName("showLoadingOn")
fun showLoading(popupView: BasePopupView) = popupView.showLoading()

@JvmName("dismissLoadingOf")
fun dismissLoading(owner: Any) = owner.dismissLoading()
