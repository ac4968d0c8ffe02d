/*
 * Turns each of the app's server requests into one method call. Every request method follows the
 * same sequence: it sets the client's show-dialog flag, fills a new AjaxParams with form fields,
 * and hands them to MyHttpClient.post or get. Each call passes an Int request id, a reply class, a
 * flag and a base URL from getHostUrl. Most request ids are companion fields that the init block
 * fills, mostly from R.string ids and in two cases with literal numbers. Several methods pass a
 * literal id directly, and two let the caller choose the id. No method returns a value, so a
 * caller only sees a reply through the client, which receives the id and the reply class together.
 */
package com.km.nationalcard.http

import android.annotation.SuppressLint
import com.hy.frame.common.BaseBiz
import com.hy.frame.util.HyUtil
import com.hy.http.AjaxParams
import com.hy.http.MyHttpClient
import com.km.nationalcard.R
import com.km.nationalcard.bean.BalanceToCurrencyRate
import com.km.nationalcard.bean.BillDetailBean
import com.km.nationalcard.bean.ColumnPage
import com.km.nationalcard.bean.CountryCodeBean
import com.km.nationalcard.bean.Friend
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.bean.GroupMemberPage
import com.km.nationalcard.bean.GroupRedPacketTransaction
import com.km.nationalcard.bean.GroupUpgradeConfigPage
import com.km.nationalcard.bean.LoginBean
import com.km.nationalcard.bean.MuSleepEntity
import com.km.nationalcard.bean.MuTimeConfig
import com.km.nationalcard.bean.NewsEntity
import com.km.nationalcard.bean.Periods
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.RateRangeBean
import com.km.nationalcard.bean.RateRangeEntity
import com.km.nationalcard.bean.RedPacketDetails
import com.km.nationalcard.bean.RedPacketStatu
import com.km.nationalcard.bean.ResultMemverPage
import com.km.nationalcard.bean.ScSleepEntity
import com.km.nationalcard.bean.ScSuccess
import com.km.nationalcard.bean.ScTimeConfig
import com.km.nationalcard.bean.SleepEntity
import com.km.nationalcard.bean.TDirect
import com.km.nationalcard.bean.TRatebean
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.bean.Transaction
import com.km.nationalcard.bean.TransactionType
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.bean.UserInfoResult
import com.km.nationalcard.bean.VersionConfig
import com.km.nationalcard.bean.WithdrawalEntity
import com.km.nationalcard.config.SleepNetConfig
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.ui.fan.bean.AccountRecordEntity
import com.km.nationalcard.ui.fan.bean.FANPDataShare
import com.km.nationalcard.ui.fan.bean.FANPEntity
import com.km.nationalcard.ui.fan.bean.FanPInfo
import com.km.nationalcard.ui.fan.bean.PaymentOrderBean
import com.km.nationalcard.ui.fan.bean.PaymentWayBean
import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList

/**
 * Receives a nullable MyHttpClient and passes it to BaseBiz. Each method reads the client through
 * getClient() at call time. The first step uses a safe call, so a null client silently skips
 * setting the dialog flag. The post or get step uses !!, so the same null client then throws
 * NullPointerException. A usable instance therefore needs a non-null client.
 */
class InterfaceHttp(client: MyHttpClient?) : BaseBiz(client) {


    /**
     * 注册获取验证码
     * @param type,0：代表注册 1：代表绑定新手机号
     * ticket，randstr，腾讯图形验证码
     * @param name手机号或邮箱
     * @param country 国籍区号，当type == 0时必填
     * @param invitationCode 邀请码，选填
     * @param showDialog 是否显示进度条
     */

    fun registerGetCode(
        type: Int,
        country: String,
        name: String,
        randstr: String,
        ticket: String,
        invitationCode: String,
        regionSource: String,
        showDialog: Boolean = false,
    ) {
        // The flag is set on the shared client before post is reached, so it is already in place
        // when this request is issued. Every request method in the class begins this way.
        getClient()?.setShowDialog(showDialog)
        // A new AjaxParams is created on every call, so no field left over from an earlier request
        // can leak into this one.
        val ajaxParams = AjaxParams()
        // Only type 0 adds country. Any other type, including values other than 1, drops the
        // country even when the caller filled it in. For example, type 1 with country "86" sends
        // name, randstr, ticket, invitationCode and regionSource only.
        if (type == 0) {
            ajaxParams.put("country", country)
        }
        ajaxParams.put("name", name)
        ajaxParams.put("randstr", randstr)
        ajaxParams.put("ticket", ticket)
        // invitationCode and regionSource are put without an emptiness check. loginUser, by
        // contrast, tests country with HyUtil.isNoEmpty before adding it.
        ajaxParams.put("invitationCode", invitationCode)
        ajaxParams.put("regionSource", regionSource)
        // The reply is parsed as LoginBean, the class shared with recoverPwGetCode, sendCodeToOld,
        // sendCodeToNew and updateBinding. The false flag and getHostUrl(1) match most calls in
        // this class.
        getClient()!!.post(API_GETCODE, ajaxParams, LoginBean::class.java, false, getHostUrl(1))
    }

    /**
     * 找回密码获取验证码
     * ticket，randstr，腾讯图形验证码
     * @param showDialog 是否显示进度条
     * @param name 手机号或邮箱
     * @param type ，0：代表注册 1：代表绑定新手机号
     * @param country 国籍区号，当type == 0，必填
     */
    fun recoverPwGetCode(
        type: Int,
        country: String,
        name: String,
        randstr: String,
        ticket: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Follows the same type rule as registerGetCode. There is no invitation code or region, so
        // the form has four fields for type 0 and three otherwise.
        if (type == 0) {
            ajaxParams.put("country", country)
        }
        ajaxParams.put("name", name)
        ajaxParams.put("randstr", randstr)
        ajaxParams.put("ticket", ticket)
        // randstr and ticket pass through unchanged from the caller's graphic captcha step, and
        // the reply is LoginBean.
        getClient()!!.post(
            API_RECOVERPWCODE,
            ajaxParams,
            LoginBean::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 注册用户
     * @param code 验证码
     * @param  type 0：代表注册 1：代表绑定新手机号
     * @param country 国籍区号，当type == 0，必填
     * @param name 手机号或邮箱
     * @param pwd 密码
     * @param invitationCode，邀请码选填
     * @param regionSource 地区
     * @param showDialog 是否显示进度条
     */
    fun registerUser(
        type: Int,
        code: String,
        country: String,
        invitationCode: String,
        name: String,
        pwd: String,
        regionSource: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // code is added unconditionally, before the type check. A registration request therefore
        // always carries it, whatever type is.
        ajaxParams.put("code", code)
        // country is again controlled only by type == 0, never by whether the string is empty.
        if (type == 0) {
            ajaxParams.put("country", country)
        }
        ajaxParams.put("invitationCode", invitationCode)
        ajaxParams.put("name", name)
        // pwd is forwarded exactly as the caller passes it. This method does no length or format
        // check.
        ajaxParams.put("pwd", pwd)
        ajaxParams.put("regionSource", regionSource)
        // The reply class is UserInfo. loginUser and getUserInfo expect UserEntity instead.
        getClient()!!.post(API_REGISTER, ajaxParams, UserInfo::class.java, false, getHostUrl(1))
    }

    /**
     * 用户登录
     * @param country 国籍区号
     * @param name 手机号或邮箱
     * @param pwd 密码
     * @param showDialog 是否显示等待框
     */
    fun loginUser(country: String, name: String, pwd: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Here country is chosen by emptiness rather than by a type switch. Passing "" leaves the
        // field out, while any non-empty text is sent, so login needs no type argument.
        if (HyUtil.isNoEmpty(country)) {
            ajaxParams.put("country", country)
        }
        ajaxParams.put("name", name)
        ajaxParams.put("pwd", pwd)
        // The reply is parsed as UserEntity, the same class getUserInfo uses, so both replies
        // arrive in one shape.
        getClient()!!.post(API_LOGIN, ajaxParams, UserEntity::class.java, false, getHostUrl(1))
    }


    /**
     * 注册设置或修改昵称
     * @param isDefault 0：添加昵称 1：修改昵称
     * @param nickname 昵称
     * @param showDialog 是否显示等待框
     */
    fun updateNickName(isDefault: Int, nickname: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("nickname", nickname)
        // isRegister is fixed at the string "1" for every call from this method. updateAutograph,
        // which posts to a different endpoint, never sends this key.
        ajaxParams.put("isRegister", "1")
        // isDefault is forwarded as the caller's Int with no range check. The KDoc gives 0 for
        // adding a nickname and 1 for changing one.
        ajaxParams.put("isDefault", isDefault)
        getClient()!!.post(
            API_NICKNAME,
            ajaxParams,
            UserInfoResult::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 找回密码，验证验证码一
     * @param type ：0：代表注册 1：代表绑定新手机号
     * @param code 验证码
     * @param country 国籍码，当type==0 时必填
     * @param name 手机号或邮箱
     * @param showDialog 是否显示等待框
     */
    fun recoverPwOne(
        type: Int,
        code: String,
        country: String,
        name: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // country is added only for type 0, as in the other verification-code calls.
        if (type == 0) {
            ajaxParams.put("country", country)
        }
        ajaxParams.put("code", code)
        ajaxParams.put("name", name)
        // The reply is a plain String. recoverPwTwo later sends the same code and name again,
        // together with the optional new password, to API_RECOVERPWTWO.
        getClient()!!.post(
            API_RECOVERPWONE,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 找回或重置密码，验证验证码二
     * @param type ，0：代表注册 1：代表绑定新手机号
     * @param code 验证码
     * @param country 国籍，type==0是必填
     * @param name 手机号或邮箱
     * @param pwd 新密码，非空时才提交
     * @param showDialog 是否显示进度条
     */
    fun recoverPwTwo(
        type: Int,
        code: String,
        country: String,
        name: String,
        pwd: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        if (type == 0) {
            ajaxParams.put("country", country)
        }
        ajaxParams.put("code", code)
        ajaxParams.put("name", name)
        // pwd is added only when non-empty. A call with pwd "" submits just country (for type 0),
        // code and name, which makes this call usable as a pure code check.
        if (HyUtil.isNoEmpty(pwd)) {
            ajaxParams.put("pwd", pwd)
        }
        getClient()!!.post(
            API_RECOVERPWTWO,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 根据区号查询相对应的国家信息
     * ，注册、找回密码时，需要传, codes 集合(区号)
     * @param codes 区号
     * @param showDialog 是否显示等待框
     */
    fun getCountry(codes: ArrayList<String>, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The whole ArrayList is put as one value under the key codes. No cast is applied here,
        // unlike findAppAnswer's ArrayList<Int>.
        ajaxParams.put("codes", codes)
        // API_GETCOUNTRY holds the literal 1001 assigned in the companion init, not an R.string
        // id. The client therefore receives a plain number as the request id for this call.
        getClient()!!.post(
            API_GETCOUNTRY,
            ajaxParams,
            CountryCodeBean::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取主要的记录类型
     * -1:超能赠送
     * -2:注册赠送
     * -3:推广直推奖
     * -4:推广间推奖
     * -5:团队分红
     * -6:提现
     * -7：系统赠送-官方赠送
     * -8:超能红包-个人
     * -9:超能红包-群
     * 100014余额兑充值
     * @param codes 需要传指定的编码
     * @param showDialog 是否显示等待框
     */
    fun getRecordTypes(codes: ArrayList<String>, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // codes selects which record types are returned. An empty list is still posted, because
        // nothing here checks its size.
        ajaxParams.put("codes", codes)
        // API_TRANSACTIONTYPE is the literal 1000 from the companion init, the second id there
        // that is not a resource.
        getClient()!!.post(
            API_TRANSACTIONTYPE,
            ajaxParams,
            TransactionType::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取用户信息
     * @param showDialog 是否显示等待框
     * @param userinfo  未使用，请求中固定传空字符串
     */
    fun getUserInfo(userinfo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("userinfo", "")
        // Parsed as UserEntity like loginUser. Only the fixed empty userinfo field travels with
        // the request.
        getClient()!!.post(
            API_GETUSERINFO,
            ajaxParams,
            UserEntity::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 修改用户信息
     * @param showDialog 是否显示等待框
     */
    fun updateAutograph(nickname: String, autograph: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The branch sets isDefault to 1 when a nickname is given and to 0 otherwise. Example:
        // nickname "" and autograph "hi" send isDefault 0 and autograph "hi", with no nickname
        // key.
        if (HyUtil.isNoEmpty(nickname)) {
            ajaxParams.put("nickname", nickname)
            ajaxParams.put("isDefault", 1)
        } else
            ajaxParams.put("isDefault", 0)
        // autograph is added only when non-empty, independently of the nickname branch. Both
        // fields can therefore go out together.
        if (HyUtil.isNoEmpty(autograph))
            ajaxParams.put("autograph", autograph)
        // This return sits after the params are built and after the dialog flag was set. When both
        // inputs are empty, nothing is posted, yet the client's show-dialog flag has already been
        // changed to this call's value.
        if (HyUtil.isEmpty(nickname) && HyUtil.isEmpty(autograph))
            return
        // Shares UserInfoResult as reply class with updateNickName and updatePhoto.
        getClient()!!.post(
            API_UPDATEAUTOGRAPH,
            ajaxParams,
            UserInfoResult::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 修改头像图
     * @param showDialog 是否显示等待框
     */
    fun updatePhoto(base64: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The image travels as one base64 string field. Encoding, and any size limit, are left to
        // the caller because this method only forwards the text.
        ajaxParams.put("base64", base64)
        getClient()!!.post(
            API_UPDATEPHOTO,
            ajaxParams,
            UserInfoResult::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 修改绑定手机号:发送验证码给原来绑定的手机号或邮箱
     * 获取验证码绑定新手机或新邮箱，
     * 获取验证码需要传入验证码类型type
     * （0：代表注册 1：代表绑定新手机号）
     * @param type  0：代表注册 1：代表绑定新手机号
     * @param showDialog 是否显示等待框
     * @param country 国籍区号，当type==0时必填
     * @param name 下一步：提交原来绑定的手机号或邮箱
     * @param randstr 下一步：提交原来绑定的手机号或邮箱
     * @param ticket 下一步：提交原来绑定的手机号或邮箱
     */
    fun sendCodeToOld(
        type: Int,
        country: String,
        name: String,
        randstr: String,
        ticket: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Builds the same form as registerGetCode minus invitation and region: country for type 0,
        // then name, randstr and ticket.
        if (type == 0) {
            ajaxParams.put("country", country)
        }
        ajaxParams.put("name", name)
        ajaxParams.put("randstr", randstr)
        ajaxParams.put("ticket", ticket)
        // sendCodeToNew builds an identical form for API_SENDCODETONEW, so only the request id
        // distinguishes sending to the old binding from sending to the new one.
        getClient()!!.post(
            API_SENDCODETOOLD,
            ajaxParams,
            LoginBean::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 修改绑定手机号:验证绑定手机或邮箱确定接口
     * 获取验证码绑定新手机或新邮箱，
     * 获取验证码需要传入验证码类型type
     * （0：代表注册 1：代表绑定新手机号）
     * @param code  6位；绑定的验证码
     * @param name  绑定的手机或邮箱
     * @param showDialog 是否显示等待框
     */
    fun updateBindingOLdCodeCommit(code: String, name: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Submits a code together with the currently bound name. Neither type nor country is sent,
        // so this step does not depend on the account's region.
        ajaxParams.put("code", code)
        ajaxParams.put("name", name)
        getClient()!!.post(
            API_UPDATEBINDINGOLDCODECOMMIT,
            ajaxParams,
            LoginBean::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 修改绑定手机号:发送给新的绑定手机或邮箱
     * 获取验证码绑定新手机或新邮箱，
     * 获取验证码需要传入验证码类型type
     * （0：代表注册 1：代表绑定新手机号）
     * @param type  0：代表注册 1：代表绑定新手机号
     * @param showDialog 是否显示等待框
     * @param country 国籍区号，当type==0时必填
     * @param name 下一步：提交原来绑定的手机号或邮箱
     * @param randstr 下一步：提交原来绑定的手机号或邮箱
     * @param ticket 下一步：提交原来绑定的手机号或邮箱
     */
    fun sendCodeToNew(
        type: Int,
        country: String,
        name: String,
        randstr: String,
        ticket: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Uses the same field rules as sendCodeToOld. Here the caller passes the new phone or
        // email as name.
        if (type == 0) {
            ajaxParams.put("country", country)
        }
        ajaxParams.put("name", name)
        ajaxParams.put("randstr", randstr)
        ajaxParams.put("ticket", ticket)
        getClient()!!.post(
            API_SENDCODETONEW,
            ajaxParams,
            LoginBean::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 确定修改手机或邮箱
     * 获取验证码绑定新手机或新邮箱，
     * 获取验证码需要传入验证码类型type
     * （0：代表注册 1：代表绑定新手机号）
     * @param type  0：代表注册 1：代表绑定新手机号
     * @param country 国籍区号，type==0必填
     * @param newCode 新手机邮箱验证码
     * @param newName 新手机邮箱
     * @param oldCode 选填：准备换手机是需要传入这个原手机号的验证码
     * @param oldName 选填：准备换手机是需要传入这个原手机号
     * @param showDialog 是否显示等待框
     */
    fun updateBinding(
        type: Int,
        country: String,
        newCode: String,
        newName: String,
        oldCode: String,
        oldName: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        if (type == 0) {
            ajaxParams.put("country", country)
        }
        // newCode and newName are always sent. updateBinding is the only binding call that carries
        // both a new and an optional old pair.
        ajaxParams.put("newCode", newCode)
        ajaxParams.put("newName", newName)
        // oldCode and oldName are tested separately. If only one of them is non-empty, only that
        // one is sent. For example, oldCode "123456" with oldName "" adds oldCode alone.
        if (HyUtil.isNoEmpty(oldCode)) {
            ajaxParams.put("oldCode", oldCode)
        }
        if (HyUtil.isNoEmpty(oldName)) {
            ajaxParams.put("oldName", oldName)
        }
        // Parsed as LoginBean, like the code-sending binding calls.
        getClient()!!.post(
            API_UPDATEBINDING,
            ajaxParams,
            LoginBean::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 查询app问题用于帮助页（新手教育秀的地方）
     * @param type 0：新闻-常见问题 1：新闻-项目介绍 2：新闻-经营宠物 3：新闻- 机器人 4：新闻-分销宠物 5：新闻-超级宠物 6：新闻- 超能红包 7：帮助-常见问题 8：帮助-提币指南
     * @param showDialog 是否显示等待框
     */
    fun findAppAnswer(type: ArrayList<Int>, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The explicit Serializable type steers which overload of put is chosen for the list of
        // type codes. getCountry passes its ArrayList<String> without such a cast.
        // java.util.ArrayList implements Serializable, so this cast cannot fail at run time.
        ajaxParams.put("type", type as Serializable)
        // Passes true for the flag that most calls here set to false. The base URL comes from
        // getHostUrl(101), which yields the same string as getHostUrl(1).
        getClient()!!.post(
            API_FINDQALIST,
            ajaxParams,
            QABean::class.java,
            true,
            getHostUrl(101)
        )
    }

    /**
     * 按照生成一个新的睡眠配置
     * @param cost 支付费用
     * @param showDialog 显示等待框
     * @param shock 是否震动
     * @param sound 音乐，1.钢琴 2.烛光 3.大海 4.呼吸 5.草原
     * @param startTime 睡眠开始时间,时间戳
     */

    fun createSleep(cost: String, shock: Int, sound: Int, startTime: Long, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // cost is sent as a String, while shock and sound are Ints and startTime is a Long
        // timestamp. Each value keeps its Kotlin type in its put call.
        ajaxParams.put("cost", cost)
        ajaxParams.put("shock", shock)
        ajaxParams.put("sound", sound)
        ajaxParams.put("startTime", startTime)
        // The reply is read as a plain String, and no bean is parsed.
        getClient()!!.post(
            API_CREATESLEEP,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取睡眠配置
     * @param showDialog 是否显示等待框
     */
    fun getSleepConfig(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The only field is a placeholder key with an empty value. No caller input goes into this
        // request.
        ajaxParams.put("getSleepConfig", "")
        // The reply class SleepNetConfig comes from the config package, not from bean like the
        // other replies.
        getClient()!!.post(
            API_GETSLEEPCONFIG,
            ajaxParams,
            SleepNetConfig::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取打卡周期期数
     */
    fun getToTalSleepPeriods(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("getToTalSleepPeriods", "")
        // This method and the other two period-count calls are the only ones here that use get
        // instead of post. All three pass true for the flag and parse Periods.
        getClient()!!.get(
            API_GETTOTALSLEEPPERIODS,
            ajaxParams,
            Periods::class.java,
            true,
            getHostUrl(1)
        )
    }

    /**
     * 获取打卡某一期周期内的数据
     *
     */
    fun getSleepPeriods(periods: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The cycle number is the only field, and the reply is parsed as SleepEntity.
        ajaxParams.put("periods", periods)
        getClient()!!.post(
            API_GETSLEEPPERIODS,
            ajaxParams,
            SleepEntity::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 周期内打卡或周期外打卡
     */
    fun sleepOrUp(pspId: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The plan id is sent under pspId. clock and clockThree send the same key to their own
        // endpoints, but parse ScSuccess instead of String.
        ajaxParams.put("pspId", pspId)
        getClient()!!.post(
            API_SLEEPORUP,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 更新打卡中睡眠设置
     * @param psId 打卡id
     * @param shock 是否震动
     * @param sound 1.钢琴 2.烛光 3.大海 4.呼吸 5.草原
     * @param updateSleepTime 调整时间戳
     */
    fun updateSleepTime(
        psId: Int,
        shock: Int,
        sound: Int,
        updateSleepTime: Long,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The id key here is psId, a different spelling from sleepOrUp's pspId, so the two calls
        // are not interchangeable.
        ajaxParams.put("psId", psId)
        ajaxParams.put("shock", shock)
        ajaxParams.put("sound", sound)
        // updateSleepTime is a Long timestamp, the same type as createSleep's startTime.
        ajaxParams.put("updateSleepTime", updateSleepTime)
        getClient()!!.post(
            API_UPDATESLEEPTIME,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 查询记录(明细)
     * @param pageNum 当前页
     * @param pageSize 每页大小
     * @param t 类型
     */
    fun getTransactionDetails(
        pageNum: Int,
        pageSize: Int,
        t: Tbean,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Paging goes out as pageNum and pageSize with no bounds check. A pageNum of 0 or a
        // negative pageSize is sent unchanged.
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // If the runtime Tbean object does not implement Serializable, this cast throws
        // ClassCastException before any request is made. Every method that casts a Tbean shares
        // this precondition.
        ajaxParams.put("t", t as Serializable)
        // The reply is parsed as Transaction, the class the candy, bonus and inspire detail calls
        // also use.
        getClient()!!.post(
            API_GETTRANSACTIONDETAILS,
            ajaxParams,
            Transaction::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 返回某个群相关信息
     * @param chatRoomId 群聊id
     */
    fun getGroupInfo(chatRoomId: Long, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The argument named chatRoomId is sent under the key groupId.
        ajaxParams.put("groupId", chatRoomId)
        getClient()!!.post(
            API_FINDGROUPINFOBYID,
            ajaxParams,
            GroupInfo::class.java,
            false,
            getHostUrl(1)
        )
    }

    /*
    * 贡献榜，pos 为请求的接口
    * */
    fun getContributionList(pageNum: Int, pageSize: Int, t: TDirect, pos: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // Same paging-plus-filter shape as the transaction detail calls, but with a TDirect filter
        // cast to Serializable under the same rule.
        ajaxParams.put("t", t as Serializable)
        // pos is used directly as the request id, so the caller chooses the endpoint. Whatever pos
        // is, the reply is always parsed as GroupMemberPage.
        getClient()!!.post(pos, ajaxParams, GroupMemberPage::class.java, false, getHostUrl(1))
    }

    /*
    * 按群查询成员，pos 为请求的接口
    * */
    fun getMemberByGid(pageNum: Int, pageSize: Int, t: TDirect, pos: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // Identical to getContributionList except for the reply class. Any pos passed here is
        // paired with ResultMemverPage.
        ajaxParams.put("t", t as Serializable)
        getClient()!!.post(
            pos,
            ajaxParams,
            ResultMemverPage::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 返回用户所属的所有群
     * @param showDialog 是否显示等待框
     */
    fun getFindupgroupbyuserid(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // A placeholder key with an empty value is the only field.
        ajaxParams.put("Findupgroupbyuserid", "")
        // GroupInfo is the reply class, as in getGroupInfo, but here the flag is true.
        getClient()!!.post(
            API_FINDUPGROUPBYUSERID,
            ajaxParams,
            GroupInfo::class.java,
            true,
            getHostUrl(1)
        )
    }

    /**
     * 生成超能红包-聊天红包
     * @param count 个数
     * @param money 金额
     * @param remarks 备注
     * @param showDialog 显示等待框
     */
    fun sendRedPacket(count: Int, money: BigDecimal, remarks: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("count", count)
        // money stays a BigDecimal in the put call, so no binary floating-point rounding happens
        // inside this method. Its scale is whatever the caller built.
        ajaxParams.put("money", money)
        ajaxParams.put("remarks", remarks)
        // The String reply is handed on as is, and this method does not parse an order number from
        // it.
        getClient()!!.post(
            API_GENERATEGROUPREDPACKET,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 生成群聊个人红包-聊天红包
     * @param jpushName 接收方
     * @param money 金额
     * @param remarks 备注
     * @param showDialog 显示等待框
     */
    fun sendGroupJiRedPacket(
        jpushName: String,
        money: BigDecimal,
        remarks: String,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // jpushName names the single receiver and takes the place of sendRedPacket's count.
        ajaxParams.put("jpushName", jpushName)
        ajaxParams.put("money", money)
        ajaxParams.put("remarks", remarks)
        // Posted to API_GENERATEGROUPPERSONALREDPACKET with a String reply.
        getClient()!!.post(
            API_GENERATEGROUPPERSONALREDPACKET,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 查询红包是否被打开
     * @param orderNo 订单号
     * @param userId 用户id
     * @param showDialog 显示等待框
     */
    fun isopenredpacket(userId: String, orderNo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Sends the same userId and orderNo pair as robGroupRedPacket and getRedpacketDetail. Only
        // the request id and the reply class differ among the three.
        ajaxParams.put("userId", userId)
        ajaxParams.put("orderNo", orderNo)
        getClient()!!.post(
            API_ISOPENREDPACKET,
            ajaxParams,
            RedPacketStatu::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 打开一个超能红包-聊天
     * @param orderNo 订单号
     * @param userId 用户id
     * @param showDialog 显示等待框
     */
    fun robGroupRedPacket(userId: String, orderNo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("userId", userId)
        ajaxParams.put("orderNo", orderNo)
        // Differs from isopenredpacket only in API_ROBGROUPREDPACKET. Checking whether a packet is
        // open and then opening it takes two separate requests.
        getClient()!!.post(
            API_ROBGROUPREDPACKET,
            ajaxParams,
            RedPacketStatu::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 查询红包详结果
     *
     * @param orderNo 订单号
     * @param userId  用户id
     */
    fun getRedpacketDetail(userId: String, orderNo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("userId", userId)
        ajaxParams.put("orderNo", orderNo)
        // Of the three calls keyed by userId and orderNo, this is the only one that parses
        // RedPacketDetails.
        getClient()!!.post(
            API_REDPACKETLIST,
            ajaxParams,
            RedPacketDetails::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 发送超能红包
     * @param jpushName 接收方
     * @param money 金额
     * @param remarks 备注
     */
    fun generateFriendRedPacket(
        jpushName: String,
        money: BigDecimal,
        remarks: String,
        status: Int,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("jpushName", jpushName)
        ajaxParams.put("money", money)
        ajaxParams.put("remarks", remarks)
        // status is sent as given. generateBalanceRedPacket builds the same form, and its KDoc
        // reads status as 0 for directed and 1 for random.
        ajaxParams.put("status", status)
        // Posted to API_GENERATEFRIENDREDPACKET. The balance variant posts the same four fields to
        // API_GENERATEPOWERREDPACKET.
        getClient()!!.post(
            API_GENERATEFRIENDREDPACKET,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 发送余额赠送红包
     *
     *
     * status 0 定向发送，1随机发送
     */
    fun generateBalanceRedPacket(
        jpushName: String,
        money: BigDecimal,
        remarks: String,
        status: Int,
        showDialog: Boolean = false
    ) {
        // Apart from the request id, this method matches the five-argument generateFriendRedPacket
        // field for field.
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("jpushName", jpushName)
        ajaxParams.put("money", money)
        ajaxParams.put("remarks", remarks)
        ajaxParams.put("status", status)
        // The String reply is handed on without parsing.
        getClient()!!.post(
            API_GENERATEPOWERREDPACKET,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 判断是否抢到超能红包
     *
     * @param orderNo 订单号
     */
    fun generateFriendRedPacket(orderNo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // This overload shares its name with the sender above. Kotlin picks it by its single
        // orderNo parameter. It queries API_FRIENDREDPACKETISRECEIVE and parses RedPacketStatu.
        ajaxParams.put("orderNo", orderNo)
        getClient()!!.post(
            API_FRIENDREDPACKETISRECEIVE,
            ajaxParams,
            RedPacketStatu::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 打开超能红包
     *
     * @param orderNo 订单号
     */
    fun getFriendRedPacket(orderNo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("orderNo", orderNo)
        // Sends the same orderNo-only form as the receipt check and differs only in
        // API_FRIENDREDPACKETRECEIVE.
        getClient()!!.post(
            API_FRIENDREDPACKETRECEIVE,
            ajaxParams,
            RedPacketStatu::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 查询发送的消息
     */
    @SuppressLint("ResourceType")
    fun findFriendRedPacketList(jpushName: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("jpushName", jpushName)
        // The request id is the literal 10030 rather than a companion field. The
        // @SuppressLint("ResourceType") on the method keeps Android lint from flagging that plain
        // number at this call.
        getClient()!!.post(10030, ajaxParams, RedPacketStatu::class.java, true, getHostUrl(1))
    }


    /**
     * 取消发送的消息
     *
     * @param orderNo 订单号
     */
    @SuppressLint("ResourceType")
    fun friendRedPacketRelease(orderNo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("orderNo", orderNo)
        // Uses the literal request id 10040 under the same lint suppression, with the orderNo-only
        // form.
        getClient()!!.post(10040, ajaxParams, RedPacketStatu::class.java, false, getHostUrl(1))
    }

    /**
     * 余额红包取消发送的消息
     *
     * @param orderNo 订单号
     */
    @SuppressLint("ResourceType")
    fun balanceRedPacketRelease(orderNo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("orderNo", orderNo)
        // Uses the literal id 10060 and is otherwise identical to friendRedPacketRelease, so the
        // number alone separates the two cancel requests.
        getClient()!!.post(10060, ajaxParams, RedPacketStatu::class.java, false, getHostUrl(1))
    }


    /**
     * 好友列表
     *
     * @param friendList
     */
    fun friendList(friendList: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The caller's string is sent unchanged under friendList, and this method does not split
        // or parse it.
        ajaxParams.put("friendList", friendList)
        // Parsed as Friend, with the flag set to true.
        getClient()!!.post(API_FRIENDLIST, ajaxParams, Friend::class.java, true, getHostUrl(1))
    }

    /**
     * 修改组信息
     * @param jPChatRoomId 群聊ID
     * @param showDialog 显示等待框
     * @param introduction 介绍(选填)
     * @param name 群名称(选填)
     * @param notice 公告(选填)
     * @param photo 群头像(选填)
     */
    fun updateGroupInfoById(
        jPChatRoomId: Long,
        introduction: String,
        name: String,
        notice: String,
        photo: String,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(
            showDialog
        )
        val ajaxParams = AjaxParams()
        // jPChatRoomId is always sent, while each of the four optional fields is added only when
        // non-empty. Passing "" therefore omits that field, so this method cannot send an empty
        // introduction, name, notice or photo.
        ajaxParams.put("jPChatRoomId", jPChatRoomId)
        if (HyUtil.isNoEmpty(introduction)) {
            ajaxParams.put("introduction", introduction)
        }
        if (HyUtil.isNoEmpty(name)) {
            ajaxParams.put("name", name)
        }
        if (HyUtil.isNoEmpty(notice)) {
            ajaxParams.put("notice", notice)
        }
        if (HyUtil.isNoEmpty(photo)) {
            ajaxParams.put("photo", photo)
        }
        getClient()!!.post(
            API_UPDATEGROUPINFOBYID,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 查询群的超能红包
     * @param pageNum 当前页
     * @param pageSize 每页大小
     * @param t 类型
     */
    fun getGroupTransactionDetails(
        pageNum: Int,
        pageSize: Int,
        t: Tbean,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // Uses the same paging and Tbean cast as getTransactionDetails. Only the endpoint and the
        // GroupRedPacketTransaction reply differ.
        ajaxParams.put("t", t as Serializable)
        getClient()!!.post(
            API_GETGROUPTRANSACTIONDETAILS,
            ajaxParams,
            GroupRedPacketTransaction::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 按照昵称或手机号模糊查询
     * @param name 昵称或手机
     * @param showDialog 显示等待框
     */
    fun search(name: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The search text is the only field. The reply is parsed as UserInfo, the class
        // registerUser, getFriendInfo, addFriend and applyList also use.
        ajaxParams.put("name", name)
        getClient()!!.post(API_SEARCH, ajaxParams, UserInfo::class.java, false, getHostUrl(1))
    }


    /**
     * 查询好友信息
     *
     * @param jpushName
     */
    fun getFriendInfo(jpushName: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // A friend is identified by the jpushName string here, the same key the personal and
        // friend packet calls use for the receiver.
        ajaxParams.put("jpushName", jpushName)
        getClient()!!.post(
            API_FINDFRIENDINFOBYFRIENDID,
            ajaxParams,
            UserInfo::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 添加好友
     *
     * @param agree
     * @param jpushName
     * @param remarks
     * @param temp
     */
    fun addFriend(
        agree: Int,
        jpushName: String,
        remarks: String,
        temp: Int,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // agree and temp are forwarded as raw Ints with no checks. The agree method below instead
        // fixes its own agree field at 2.
        ajaxParams.put("agree", agree)
        ajaxParams.put("jpushName", jpushName)
        ajaxParams.put("remarks", remarks)
        ajaxParams.put("temp", temp)
        // Posted to API_APPLYADDFRIEND and parsed as UserInfo.
        getClient()!!.post(
            API_APPLYADDFRIEND,
            ajaxParams,
            UserInfo::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 待处理信息
     */
    fun applyList(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Placeholder key with an empty value. The reply is UserInfo with the flag true.
        ajaxParams.put("applyList", "")
        getClient()!!.post(
            API_FINDAPPLYFRIENDLIST,
            ajaxParams,
            UserInfo::class.java,
            true,
            getHostUrl(1)
        )
    }


    /**
     * 同意申请
     *
     * @param friendId
     */
    fun agree(friendId: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // agree is hard-coded to 2, and only friendId varies. This method can therefore send only
        // that one answer to API_AGREEORREJECTREQUEST.
        ajaxParams.put("agree", 2)
        ajaxParams.put("friendId", friendId)
        getClient()!!.post(
            API_AGREEORREJECTREQUEST,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 添加黑名单
     *
     * @param name
     */
    fun addBlackList(name: ArrayList<String>, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The list of names goes as one value under name. An empty list is still posted, since
        // nothing checks its size.
        ajaxParams.put("name", name)
        getClient()!!.post(
            API_ADDBLACKLIST,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 移除黑名单
     *
     * @param name
     */
    fun RemoveBlackList(name: ArrayList<String>, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Builds the same name-list form as addBlackList and delFriend. The three calls differ
        // only in request id.
        ajaxParams.put("name", name)
        getClient()!!.post(
            API_REMOVEBLACKLIST,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 删除好友
     *
     * @param name
     */
    fun delFriend(name: ArrayList<String>, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Shares the name-list form with the two blacklist calls and parses a String reply.
        ajaxParams.put("name", name)
        getClient()!!.post(
            API_DELFRIEND,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 获取升级消耗设置
     */
    fun getUpLevelConfig(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Placeholder field. The reply is parsed as GroupUpgradeConfigPage.
        ajaxParams.put("getUpLevelConfig", "")
        getClient()!!.post(
            API_GETUPLEVELCONFIG,
            ajaxParams,
            GroupUpgradeConfigPage::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 群聊升级
     *
     * @param level
     *
     */
    fun groupUpLevel(level: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The target level is sent as an Int with no range check in this method.
        ajaxParams.put("level", level)
        getClient()!!.post(
            API_UPLEVEL,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 查询红包列表
     */
    fun getRedpacketList(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The rp key carries an empty value. The flag is true and the reply is RedPacketStatu.
        ajaxParams.put("rp", "")
        getClient()!!.post(
            API_GROUPPERSONALREDPACKETLIST,
            ajaxParams,
            RedPacketStatu::class.java,
            true,
            getHostUrl(1)
        )
    }


    /**
     * 领取红包
     *
     * @param orderNo
     */
    fun getRedpacket(orderNo: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Like getFriendRedPacket, this call takes only orderNo and parses RedPacketStatu. Unlike
        // it, it passes true for the flag.
        ajaxParams.put("orderNo", orderNo)
        getClient()!!.post(
            API_GROUPPERSONALREDPACKETRECEIVE,
            ajaxParams,
            RedPacketStatu::class.java,
            true,
            getHostUrl(1)
        )
    }

    /**
     * 获取app版本
     *
     * @param showDialog
     */
    @SuppressLint("ResourceType")
    fun getVersion(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // source is fixed at 2 for every call, so the caller cannot change it.
        ajaxParams.put("source", 2)
        // Uses the literal request id 10050 with VersionConfig as the reply, under the same
        // ResourceType suppression as the other literal-id calls.
        getClient()!!.post(
            10050,
            ajaxParams,
            VersionConfig::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 注销群
     *
     * @param showDialog
     */
    fun cancelGroup(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // No group id is sent. The only field is cancelGroup set to 1.
        ajaxParams.put("cancelGroup", 1)
        getClient()!!.post(
            API_CANCELGROUP,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 禁言
     *
     * @param showDialog
     */
    fun silence(
        isTotalBan: Int,
        jpushNames: ArrayList<String>,
        status: Int,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // isTotalBan and status are passed through as Ints. jpushNames goes as one list value and
        // is sent even when empty.
        ajaxParams.put("isTotalBan", isTotalBan)
        ajaxParams.put("jpushNames", jpushNames)
        ajaxParams.put("status", status)
        getClient()!!.post(
            API_SILENCE,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 界面控制
     *
     * @param showDialog
     */
    fun getColumn(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The Column field is fixed at 1. The request id is the literal 1003, and the reply is
        // parsed as ColumnPage.
        ajaxParams.put("Column", 1)
        getClient()!!.post(
            1003,
            ajaxParams,
            ColumnPage::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 获取糖果余额明细
     *
     * @param pageNum
     * @param pageSize
     * @param t
     */
    fun getCandyTransactionDetails(
        pageNum: Int,
        pageSize: Int,
        t: Tbean,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // Uses the same paging and Tbean shape as getTransactionDetails, sent to
        // API_GETCANDYTRANSACTIONDETAILS and parsed as Transaction.
        ajaxParams.put("t", t as Serializable)
        getClient()!!.post(
            API_GETCANDYTRANSACTIONDETAILS,
            ajaxParams,
            Transaction::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取分红余额
     *
     * @param pageNum
     * @param pageSize
     * @param t
     */
    fun getBonusTransactionDetails(
        pageNum: Int,
        pageSize: Int,
        t: Tbean,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // The Serializable cast works as in getTransactionDetails. The endpoint is the bonus
        // details one.
        ajaxParams.put("t", t as Serializable)
        // The reply is parsed as Transaction, as in the candy and inspire detail calls, so one
        // reply class covers all three balances.
        getClient()!!.post(
            API_GETBONUSTRANSACTIONDETAILS,
            ajaxParams,
            Transaction::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     *
     * 获取邀请余额
     *
     * @param pageNum
     * @param pageSize
     * @param t
     */
    fun getInspireTransactionDetails(
        pageNum: Int,
        pageSize: Int,
        t: Tbean,
        showDialog: Boolean = false
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // The Tbean precondition from getTransactionDetails applies here too: a filter that is not
        // Serializable throws before posting.
        ajaxParams.put("t", t as Serializable)
        getClient()!!.post(
            API_GETINSPIRETRANSACTIONDETAILS,
            ajaxParams,
            Transaction::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 指定群待入群的用户
     */
    fun getWaitInGroupList(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The t field carries the literal string "t", not a Tbean, so no cast or
        // ClassCastException can occur here.
        ajaxParams.put("t", "t")
        // Uses the flag true and the reply class UserInfo. The paged variant below differs in
        // both.
        getClient()!!.post(
            API_GETWAITJOINGROUP,
            ajaxParams,
            UserInfo::class.java,
            true,
            getHostUrl(1)
        )
    }

    /**
     * 指定群待入群的用户
     */
    fun getWaitInGroupList2(pageNum: Int, pageSize: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // pageNum and pageSize pass through unchecked, and they are the only fields this variant
        // adds over getWaitInGroupList.
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // Same placeholder as getWaitInGroupList, but a different endpoint and a paged reply class:
        // GroupMemberPage instead of UserInfo.
        ajaxParams.put("t", "t")
        getClient()!!.post(
            API_GETWAITJOINGROUPNEW,
            ajaxParams,
            GroupMemberPage::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 发起补贴
     */
    fun inputPower(cost: Int, copies: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // cost and copies are both Ints here, whereas createSleep sends its cost as a String.
        ajaxParams.put("cost", cost)
        ajaxParams.put("copies", copies)
        // inputPowerThree builds the same two-field form for API_INPUTPOWERTHREE.
        getClient()!!.post(
            API_INPUTPOWER,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取超级宠物睡眠配置
     * @param showDialog 是否显示等待框
     */
    fun getSleepConfigTwo(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The placeholder value repeats its key text. The reply is parsed as ScTimeConfig.
        ajaxParams.put("getSleepConfigTwo", "getSleepConfigTwo")
        getClient()!!.post(
            API_GETSLEEPCONFIGTWO,
            ajaxParams,
            ScTimeConfig::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取超级宠物打卡周期期数
     */
    fun getToTalSleepPeriodsTwo(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("getToTalSleepPeriodsTwo", "getToTalSleepPeriodsTwo")
        // Follows the same GET, flag true and Periods pattern as getToTalSleepPeriods, against
        // API_GETTOTALSLEEPPERIODSTWO.
        getClient()!!.get(
            API_GETTOTALSLEEPPERIODSTWO,
            ajaxParams,
            Periods::class.java,
            true,
            getHostUrl(1)
        )
    }

    /**
     * 获取超级宠物打卡某一期周期内的数据
     * @param periods 周期期数
     */
    fun getSleepDetailTwo(periods: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The cycle number is the only field, and the reply class is ScSleepEntity.
        ajaxParams.put("periods", periods)
        getClient()!!.post(
            API_GETSLEEPPERIODSTWO,
            ajaxParams,
            ScSleepEntity::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 超级宠物周期内打卡或周期外打卡
     * @param pspId 计划id
     */
    fun clock(pspId: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Uses the same pspId form as sleepOrUp, but the reply is parsed as ScSuccess rather than
        // String.
        ajaxParams.put("pspId", pspId)
        getClient()!!.post(
            API_SLEEPORUPTWO,
            ajaxParams,
            ScSuccess::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 支付密码用于找回发送验证码
     *
     * @param ticket   腾讯验证码
     * @param randstr  腾讯验证码
     * @param showDialog 是否显示等待框
     */
    fun payPwdSendCodeToPayPwd(ticket: String, randstr: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Only the captcha pair is sent. There is no phone, email or country, so the target of the
        // code is not chosen by this call.
        ajaxParams.put("randstr", randstr)
        ajaxParams.put("ticket", ticket)
        // This is the first of three payment-password recovery requests. payPwdCodeToPayPwdCommit
        // submits the code, and payPwdRecoverPayPwdByPhoneOrEmail sets the new password.
        getClient()!!.post(
            API_PAYPWDSENDCODETOPAYPWD,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 提交验证码
     *
     * @param showDialog 是否显示等待框
     * @param code 验证码
     */
    fun payPwdCodeToPayPwdCommit(code: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Only the code is sent, and the reply is a plain String.
        ajaxParams.put("code", code)
        getClient()!!.post(
            API_PAYPWDCODETOPAYPWDCOMMIT,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 重新设置密码
     * @param showDialog 是否显示等待框
     * @param code 验证码
     * @param pwd 新密码
     */
    fun payPwdRecoverPayPwdByPhoneOrEmail(code: String, pwd: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("code", code)
        // pwd is sent unconditionally here. recoverPwTwo, by contrast, leaves out an empty pwd.
        ajaxParams.put("pwd", pwd)
        getClient()!!.post(
            API_PAYPWDRECOVERPAYPWDBYPHONEOREMAIL,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 校验支付密码-工具类
     * @param showDialog 是否显示等待框
     * @param order String 唯一标识,判断操作的标识
     * @param payPwd 密码
     */
    fun payPwdCheck(order: String, payPwd: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Both fields are sent as given. The String reply is the only result this check produces.
        ajaxParams.put("order", order)
        ajaxParams.put("payPwd", payPwd)
        getClient()!!.post(
            API_PAYPWDCHECK,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 获取慕夕宠物睡眠配置
     *
     * @param showDialog 是否显示等待框
     */
    fun getSleepConfigThree(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("getSleepConfigTwo", "getSleepConfigTwo")
        // Posted to API_GETSLEEPCONFIGTHREE and parsed as MuTimeConfig, the counterpart of
        // ScTimeConfig in getSleepConfigTwo.
        getClient()!!.post(
            API_GETSLEEPCONFIGTHREE,
            ajaxParams,
            MuTimeConfig::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 发起补贴
     */
    fun inputPowerThree(cost: Int, copies: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("cost", cost)
        ajaxParams.put("copies", copies)
        // Sends the same fields as inputPower. Only the request id differs.
        getClient()!!.post(
            API_INPUTPOWERTHREE,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取慕夕宠物打卡周期期数
     *
     */
    fun getToTalSleepPeriodsThree(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("getToTalSleepPeriodsTwo", "getToTalSleepPeriodsTwo")
        // Uses GET with flag true like the other two period-count calls. The reply is Periods and
        // the request id is API_GETTOTALSLEEPPERIODSTHREE.
        getClient()!!.get(
            API_GETTOTALSLEEPPERIODSTHREE,
            ajaxParams,
            Periods::class.java,
            true,
            getHostUrl(1)
        )
    }

    /**
     * 获取慕夕宠物打卡某一期周期内的数据
     *
     */
    fun getSleepDetailThree(periods: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("periods", periods)
        // The reply class is MuSleepEntity, in line with MuTimeConfig for this series.
        getClient()!!.post(
            API_GETSLEEPPERIODSTHREE,
            ajaxParams,
            MuSleepEntity::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 慕夕宠物周期内打卡或周期外打卡
     *
     */
    fun clockThree(pspId: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pspId", pspId)
        // Sends the same form and parses the same ScSuccess reply as clock, aimed at
        // API_SLEEPORUPTHREE.
        getClient()!!.post(
            API_SLEEPORUPTHREE,
            ajaxParams,
            ScSuccess::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取用户现在的粉票
     */
    fun myFanTicket(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Placeholder field with an empty value. The reply is FanPInfo.
        ajaxParams.put("myFanTicket", "")
        getClient()!!.post(
            API_MYFANTICKET,
            ajaxParams,
            FanPInfo::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 创建订单
     */
    fun createFANPOrder(
        fanticketCode: String,
        paymentMethod: Int,
        ticketNum: Int,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The three order fields are sent as given, with no check on ticketNum. The reply is a
        // String.
        ajaxParams.put("fanticketCode", fanticketCode)
        ajaxParams.put("paymentMethod", paymentMethod)
        ajaxParams.put("ticketNum", ticketNum)
        getClient()!!.post(
            API_CREATEFANTICKETORDER,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 查询记录（粉券）
     */
    fun fanTicketHistory(pageNum: Int, pageSize: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Paged without a filter object, unlike the transaction detail calls. The reply is
        // FANPEntity.
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        getClient()!!.post(
            API_FANTICKETHISTORY,
            ajaxParams,
            FANPEntity::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 粉票打卡
     */
    fun fanpClock(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Placeholder key only, so nothing caller-supplied is sent. fanTicketShare and
        // transferToFan build the same kind of request with their own keys.
        ajaxParams.put("fanpClock", "")
        getClient()!!.post(
            API_FANTICKETCLOCKIN,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 查询粉票赠送的上限
     */
    fun fanTicketShare(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Same placeholder pattern as fanpClock, with a String reply.
        ajaxParams.put("fanTicketShare", "")
        getClient()!!.post(
            API_FANTICKETSHARE,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 转入粉票钱包
     */
    fun transferToFan(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Same placeholder pattern, posted to API_TRANSFERTOFAN. No amount is sent.
        ajaxParams.put("transferToFan", "")
        getClient()!!.post(
            API_TRANSFERTOFAN,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 粉分享数据
     */
    fun sharingMealTicketData(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The key is sharingData, not the method name. The reply is FANPDataShare.
        ajaxParams.put("sharingData", "")
        getClient()!!.post(
            API_SHARINGMEALTICKETDATA,
            ajaxParams,
            FANPDataShare::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 查询支付方式（粉券）
     *
     * @param showDialog
     */
    fun findPaymentMethodFAN( showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // type is fixed at 2 for every call. The flag is true and the reply is PaymentWayBean.
        ajaxParams.put("type", 2)
        getClient()!!.post(
            API_FINDNEWPAYMENTMETHOD,
            ajaxParams,
            PaymentWayBean::class.java,
            true,
            getHostUrl(1)
        )
    }



    /**
     * 赠送
     *
     * @param showDialog
     */
    fun payInfo(orderNo: String,type :Int,showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // orderNo and the caller's type go to API_PAYINFO. The reply is PaymentOrderBean.
        ajaxParams.put("orderNo", orderNo)
        ajaxParams.put("type", type)
        getClient()!!.post(
            API_PAYINFO,
            ajaxParams,
            PaymentOrderBean::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 账户记录
     * @param pageNum 当前页
     * @param pageSize 每页大小
     * @param t 类型
     */
    fun findUUserWalletLog(pageNum: Int, pageSize: Int, t: Tbean, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // Applies the Tbean cast as in getTransactionDetails. The reply is AccountRecordEntity.
        ajaxParams.put("t", t as Serializable)
        getClient()!!.post(
            API_FINDUUSERWALLETLOG,
            ajaxParams,
            AccountRecordEntity::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 查询余额兑充值比例
     * @param showDialog
     */
    fun findBalanceToCurrency(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // type is sent with an empty value as a placeholder. The reply is BalanceToCurrencyRate.
        ajaxParams.put("type", "")
        getClient()!!.post(
            API_FINDBALANCETOCURRENCY,
            ajaxParams,
            BalanceToCurrencyRate::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 余额兑充值
     * @param transferCount
     * @param showDialog
     */
    fun balanceToCurrency(transferCount: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // transferCount is a String, so the amount's formatting is left entirely to the caller.
        // The reply is BillDetailBean, shared with withdraw.
        ajaxParams.put("transferCount", transferCount)
        getClient()!!.post(
            API_BALANCETOCURRENCY,
            ajaxParams,
            BillDetailBean::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 提币
     * @param transferAccount
     * @param transferMethod
     * @param transferMoney
     * @param showDialog
     */
    fun withdraw(
        transferAccount: String,
        transferMethod: Int,
        transferMoney: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("transferAccount", transferAccount)
        // transferMethod is an Int, while transferMoney is a String amount. Both go as given, with
        // no check.
        ajaxParams.put("transferMethod", transferMethod)
        ajaxParams.put("transferMoney", transferMoney)
        getClient()!!.post(
            API_WITHDRAW,
            ajaxParams,
            BillDetailBean::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 个人转账列表
     * @param pageNum
     * @param pageSize
     * @param type
     * @param showDialog
     */
    fun findPersonalTransferList(
        pageNum: Int,
        pageSize: Int,
        type: Int,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // type here is a plain Int, not a Tbean filter. The reply is WithdrawalEntity.
        ajaxParams.put("type", type)
        getClient()!!.post(
            API_FINDPERSONALTRANSFERLIST,
            ajaxParams,
            WithdrawalEntity::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 获取排行榜
     * @param pageNum
     * @param pageSize
     * @param showDialog
     */
    fun getRange(pageNum: Int, pageSize: Int, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // A new TRatebean is built on every call, so no filter can be passed in. It is cast to
        // Serializable like the Tbean filters and fails the same way if it is not.
        ajaxParams.put("t", TRatebean() as Serializable)
        getClient()!!.post(
            API_FINDLOGRATELIST,
            ajaxParams,
            RateRangeEntity::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 查询全网算力变化折线图
     * @param showDialog
     */
    fun findLogRateLine(showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("findLogRateLine", "")
        // Placeholder field. The flag is true and the reply is RateRangeBean.
        getClient()!!.post(
            API_FINDLOGRATELINE,
            ajaxParams,
            RateRangeBean::class.java,
            true,
            getHostUrl(1)
        )
    }


    /**
     * 获取绑定支付宝账号的验证码
     * @param randStr
     * @param ticket
     * @param where
     * @param showDialog
     */
    fun getBindAlipayAccountVerifyCode(
        randStr: String,
        ticket: String,
        where: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // The key is randStr with a capital S, while the account calls above use randstr. The
        // where value passes through unchanged.
        ajaxParams.put("randStr", randStr)
        ajaxParams.put("ticket", ticket)
        ajaxParams.put("where", where)
        getClient()!!.post(
            API_GETBINDALIPAYACCOUNTVERIFYCODE,
            ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }

    /**
     * 获取绑定微信账号的验证码
     * @param randStr
     * @param ticket
     * @param where
     * @param showDialog
     */
    fun getBindWechatAccountVerifyCode(
        randStr: String,
        ticket: String,
        where: String,
        showDialog: Boolean = false,
    ) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("randStr", randStr)
        ajaxParams.put("ticket", ticket)
        ajaxParams.put("where", where)
        // Sends the same three fields as the method above. Only the request id differs.
        getClient()!!.post(
            API_GETBINDWECHATACCOUNTVERIFYCODE,
             ajaxParams,
            String::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 校验验证码
     * @param code
     * @param name
     * @param showDialog
     */
    fun checkVerifyCode(code: String, name: String, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("code", code)
        ajaxParams.put("name", name)
        // Posts code and name to API_CHECKVERIFYCODE. The String reply is the only result.
        getClient()!!.post(API_CHECKVERIFYCODE, ajaxParams, String::class.java, false, getHostUrl(1))
    }


    /**
     * 绑定微信
     * @param account
     * @param verifyCode
     * @param showDialog
     */
    fun bindWx(account: String,verifyCode: String,showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // account and verifyCode are the only fields, and both are sent unconditionally.
        ajaxParams.put("account", account)
        ajaxParams.put("verifyCode", verifyCode)
        getClient()!!.post(API_BINDWECHATACCOUNT, ajaxParams, String::class.java, false, getHostUrl(1))
    }


    /**
     * 绑定支付宝
     * @param account
     * @param verifyCode
     * @param account1
     * @param showDialog
     */
    fun bindAlipay(account: String,verifyCode: String,account1: String,showDialog: Boolean = false) {
        getClient()?.setShowDialog(
            showDialog
        )
        val ajaxParams = AjaxParams()
        ajaxParams.put("account", account)
        ajaxParams.put("verifyCode", verifyCode)
        // Adds account1 to the same two fields bindWx sends.
        ajaxParams.put("account1", account1)
        getClient()!!.post(API_BINDALIPAYACCOUNT, ajaxParams, String::class.java, false, getHostUrl(1))
    }



    /**
     * 获取新闻公告
     * @param pageNum
     * @param pageSize
     * @param t
     * @param showDialog
     */
    fun getNews(pageNum: Int, pageSize: Int, t: Tbean, showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        ajaxParams.put("pageNum", pageNum)
        ajaxParams.put("pageSize", pageSize)
        // Applies the Tbean cast as in the detail calls. The reply is NewsEntity.
        ajaxParams.put("t", t as Serializable)
        getClient()!!.post(
            API_LISTNEWS,
            ajaxParams,
            NewsEntity::class.java,
            false,
            getHostUrl(1)
        )
    }


    /**
     * 登入加经验
     * @param showDialog
     */
    fun isAddExp( showDialog: Boolean = false) {
        getClient()?.setShowDialog(showDialog)
        val ajaxParams = AjaxParams()
        // Uses the same literal "t" placeholder as getWaitInGroupList. The request id is the
        // literal 1002, and the reply is UserInfoResult.
        ajaxParams.put("t", "t")
        getClient()!!.post(1002, ajaxParams, UserInfoResult::class.java, false, getHostUrl(1))
    }

    /**
     * Picks a host string resource according to the Environment resource and appends the USER
     * resource. Example: if Environment parses to the same Int as Constants.FIVE, the result is
     * the API_HOST_SHENG text followed by the USER text. If it matches none of the four constants,
     * hostUrl stays "" and only the USER text is returned.
     */
    fun getHostUrl(serviceType: Int): String {

        // client is read through the property here, not through getClient(). If it is null,
        // environment is null and the branch is skipped, but the final !! then throws
        // NullPointerException.
        var environment = client?.getContext()?.getString(R.string.Environment)
        var hostUrl = ""
        if (HyUtil.isNoEmpty(environment)) {
            // toInt throws NumberFormatException unless the resource holds a plain decimal
            // integer, so the Environment value must stay numeric.
            val environmentMode = environment!!.toInt()
            // The constants are tested in the order ONE, FOUR, FIVE, SIX, and the first match
            // wins. If two constants shared a value, the earlier branch would be taken.
            if (environmentMode == Constants.ONE) {
                // The resources are read again on every call, so nothing is cached between
                // requests. The !! throws if the client or its context is null at this point.
                hostUrl = client?.getContext()?.getString(R.string.API_HOST_LOCAL)!!
            } else if (environmentMode == Constants.FOUR) {
                hostUrl = client?.getContext()?.getString(R.string.API_HOST_TEST)!!
            } else if (environmentMode == Constants.FIVE) {
                hostUrl = client?.getContext()?.getString(R.string.API_HOST_SHENG)!!
            } else if (environmentMode == Constants.SIX) {
                hostUrl = client?.getContext()?.getString(R.string.API_HOST_YUFABU)!!
            }
        }
        // serviceType 不影响结果，始终拼接 USER 路径
        return hostUrl + client?.getContext()?.getString(R.string.USER)!!
    }


    /**
     * Holds the request ids read by the methods above. Each field starts at 0 and is assigned in
     * init when the companion is initialised, which happens before any field can be read, so
     * callers never see the 0. Fields declared with a private setter cannot be reassigned from
     * outside the companion.
     */
    companion object {
        var API_GETCODE = 0
            private set
        var API_REGISTER = 0
            private set
        var API_LOGIN = 0
            private set
        var API_NICKNAME = 0
            private set
        var API_RECOVERPWCODE = 0
            private set
        var API_RECOVERPWONE = 0
            private set
        var API_RECOVERPWTWO = 0
            private set
        var API_GETCOUNTRY = 0
            private set
        var API_TRANSACTIONTYPE = 0
            private set
        var API_UPDATEAUTOGRAPH = 0
            private set
        var API_GETUSERINFO = 0
            private set
        var API_UPDATEPHOTO = 0
            private set
        var API_SENDCODETOOLD = 0
            private set
        var API_UPDATEBINDINGOLDCODECOMMIT = 0
            private set
        var API_SENDCODETONEW = 0
            private set
        var API_UPDATEBINDING = 0
            private set
        var API_FINDQALIST = 0
            private set
        var API_CREATESLEEP = 0
            private set
        var API_GETSLEEPCONFIG = 0
            private set
        var API_GETSLEEPPERIODS = 0
            private set
        var API_GETTOTALSLEEPPERIODS = 0
            private set
        var API_SLEEPORUP = 0
            private set
        var API_UPDATESLEEPTIME = 0
            private set
        var API_GETTRANSACTIONDETAILS = 0
            private set
        var API_FINDGROUPINFOBYID = 0
            private set
        var API_STATISTICTRANSACTIONDETAILSBYGIDANDUNITANDDATE = 0
            private set
        var API_FINDUPGROUPBYUSERID = 0
            private set
        var API_GENERATEGROUPREDPACKET = 0
            private set
        var API_ISOPENREDPACKET = 0
            private set
        var API_ROBGROUPREDPACKET = 0
            private set
        var API_REDPACKETLIST = 0
            private set
        var API_GENERATEFRIENDREDPACKET = 0
            private set
        var API_FRIENDREDPACKETISRECEIVE = 0
            private set
        var API_FRIENDREDPACKETRECEIVE = 0
            private set
        var API_FINDFRIENDREDPACKETLIST = 0
            private set
        var API_FRIENDREDPACKETRELEASE = 0
            private set
        var API_FRIENDLIST = 0
            private set
        var API_UPDATEGROUPINFOBYID = 0
            private set
        var API_GETGROUPTRANSACTIONDETAILS = 0
            private set
        var API_SEARCH = 0
            private set
        var API_FINDFRIENDINFOBYFRIENDID = 0
            private set
        var API_APPLYADDFRIEND = 0
            private set
        var API_FINDAPPLYFRIENDLIST = 0
            private set
        var API_AGREEORREJECTREQUEST = 0
            private set
        var API_ADDBLACKLIST = 0
            private set
        var API_REMOVEBLACKLIST = 0
            private set
        var API_DELFRIEND = 0
            private set
        var API_GETUPLEVELCONFIG = 0
            private set
        var API_UPLEVEL = 0
            private set
        var API_GENERATEGROUPPERSONALREDPACKET = 0
            private set
        var API_GROUPPERSONALREDPACKETLIST = 0
            private set
        var API_GROUPPERSONALREDPACKETRECEIVE = 0
            private set
        var API_GETNEWVERSION = 0
            private set
        var API_CANCELGROUP = 0
            private set
        var API_SILENCE = 0
            private set

        var API_FINDINDEXCOLUMN = 0
            private set
        var API_GETCANDYTRANSACTIONDETAILS = 0
            private set
        var API_GETWAITJOINGROUP = 0
            private set

        var API_GETWAITJOINGROUPNEW = 0
            private set

        var API_GETBONUSTRANSACTIONDETAILS = 0
            private set

        var API_GETINSPIRETRANSACTIONDETAILS = 0
            private set

        var API_INPUTPOWER = 0
            private set
        var API_GETSLEEPCONFIGTWO = 0
            private set

        var API_GETTOTALSLEEPPERIODSTWO = 0
        var API_GETSLEEPPERIODSTWO = 0
            private set

        var API_SLEEPORUPTWO = 0
            private set

        var API_GENERATEPOWERREDPACKET = 0
            private set

        var API_PAYPWDSENDCODETOPAYPWD = 0
            private set

        var API_PAYPWDCODETOPAYPWDCOMMIT = 0
            private set

        var API_PAYPWDRECOVERPAYPWDBYPHONEOREMAIL = 0
            private set

        var API_PAYPWDCHECK = 0
            private set

        var API_GETSLEEPCONFIGTHREE = 0
            private set

        var API_INPUTPOWERTHREE = 0
            private set

        var API_GETTOTALSLEEPPERIODSTHREE = 0
            private set

        var API_GETSLEEPPERIODSTHREE = 0
            private set

        var API_SLEEPORUPTHREE = 0
            private set

        var API_MYFANTICKET = 0
            private set

        var API_CREATEFANTICKETORDER = 0
            private set

        var API_FANTICKETHISTORY = 0
            private set

        var API_FANTICKETCLOCKIN = 0
            private set

        var API_FANTICKETSHARE = 0
            private set


        var API_TRANSFERTOFAN = 0
            private set

        var API_SHARINGMEALTICKETDATA = 0
            private set

        var API_FINDNEWPAYMENTMETHOD = 0
            private set

        var API_PAYINFO = 0
            private set

        var API_FINDUUSERWALLETLOG = 0
            private set

        var API_FINDBALANCETOCURRENCY = 0
            private set

        var API_BALANCETOCURRENCY = 0
            private set

        var API_WITHDRAW = 0
            private set

        var API_FINDPERSONALTRANSFERLIST = 0
            private set
        var API_FINDLOGRATELIST = 0
            private set
        var API_FINDLOGRATELINE = 0
            private set
        var API_GETBINDALIPAYACCOUNTVERIFYCODE = 0
            private set

        var API_GETBINDWECHATACCOUNTVERIFYCODE = 0
            private set
        var API_CHECKVERIFYCODE = 0
            private set
        var API_BINDWECHATACCOUNT = 0
            private set

        var API_BINDALIPAYACCOUNT = 0
            private set
        var API_LISTNEWS = 0
            private set
        var API_ISADDEXP = 0
            private set


        /**
         * Most ids are R.string resource ids, copied once into the Int fields at initialisation.
         */
        init {
            API_GETCODE = R.string.API_GETCODE
            API_REGISTER = R.string.API_REGISTER
            API_LOGIN = R.string.API_LOGIN
            API_NICKNAME = R.string.API_NICKNAME
            API_RECOVERPWCODE = R.string.API_RECOVERPWCODE
            API_RECOVERPWONE = R.string.API_RECOVERPWONE
            API_RECOVERPWTWO = R.string.API_RECOVERPWTWO
            // The two literal ids set here sit in the same Int fields as resource ids. Nothing in
            // the type separates a literal id from a resource id.
            API_GETCOUNTRY = 1001
            API_TRANSACTIONTYPE = 1000
            API_UPDATEAUTOGRAPH = R.string.API_UPDATEAUTOGRAPH
            API_GETUSERINFO = R.string.API_GETUSERINFO
            API_UPDATEPHOTO = R.string.API_UPDATEPHOTO
            API_SENDCODETOOLD = R.string.API_SENDCODETOOLD
            API_UPDATEBINDINGOLDCODECOMMIT = R.string.API_UPDATEBINDINGOLDCODECOMMIT
            API_SENDCODETONEW = R.string.API_SENDCODETONEW
            API_UPDATEBINDING = R.string.API_UPDATEBINDING
            API_FINDQALIST = R.string.API_FINDQALIST
            API_CREATESLEEP = R.string.API_CREATESLEEP
            API_GETSLEEPCONFIG = R.string.API_GETSLEEPCONFIG
            API_GETSLEEPPERIODS = R.string.API_GETSLEEPPERIODS
            API_GETTOTALSLEEPPERIODS = R.string.API_GETTOTALSLEEPPERIODS
            API_SLEEPORUP = R.string.API_SLEEPORUP
            API_UPDATESLEEPTIME = R.string.API_UPDATESLEEPTIME
            API_GETTRANSACTIONDETAILS = R.string.API_GETTRANSACTIONDETAILS
            API_FINDGROUPINFOBYID = R.string.API_FINDGROUPINFOBYID
            API_STATISTICTRANSACTIONDETAILSBYGIDANDUNITANDDATE =
                R.string.API_STATISTICTRANSACTIONDETAILSBYGIDANDUNITANDDATE
            API_FINDUPGROUPBYUSERID = R.string.API_FINDUPGROUPBYUSERID
            API_GENERATEGROUPREDPACKET = R.string.API_GENERATEGROUPREDPACKET
            API_ISOPENREDPACKET = R.string.API_ISOPENREDPACKET
            API_ROBGROUPREDPACKET = R.string.API_ROBGROUPREDPACKET
            API_REDPACKETLIST = R.string.API_REDPACKETLIST
            API_GENERATEFRIENDREDPACKET = R.string.API_GENERATEFRIENDREDPACKET
            API_FRIENDREDPACKETISRECEIVE = R.string.API_FRIENDREDPACKETISRECEIVE
            API_FRIENDREDPACKETRECEIVE = R.string.API_FRIENDREDPACKETRECEIVE
            API_FINDFRIENDREDPACKETLIST = R.string.API_FINDFRIENDREDPACKETLIST
            API_FRIENDREDPACKETRELEASE = R.string.API_FRIENDREDPACKETRELEASE
            API_FRIENDLIST = R.string.API_FRIENDLIST
            API_UPDATEGROUPINFOBYID = R.string.API_UPDATEGROUPINFOBYID
            API_GETGROUPTRANSACTIONDETAILS = R.string.API_GETGROUPTRANSACTIONDETAILS
            API_SEARCH = R.string.API_SEARCH
            API_FINDFRIENDINFOBYFRIENDID = R.string.API_FINDFRIENDINFOBYFRIENDID
            API_APPLYADDFRIEND = R.string.API_APPLYADDFRIEND
            API_FINDAPPLYFRIENDLIST = R.string.API_FINDAPPLYFRIENDLIST
            API_AGREEORREJECTREQUEST = R.string.API_AGREEORREJECTREQUEST
            API_ADDBLACKLIST = R.string.API_ADDBLACKLIST
            API_REMOVEBLACKLIST = R.string.API_REMOVEBLACKLIST
            API_DELFRIEND = R.string.API_DELFRIEND
            API_GETUPLEVELCONFIG = R.string.API_GETUPLEVELCONFIG
            API_UPLEVEL = R.string.API_UPLEVEL
            API_GENERATEGROUPPERSONALREDPACKET = R.string.API_GENERATEGROUPPERSONALREDPACKET
            API_GROUPPERSONALREDPACKETLIST = R.string.API_GROUPPERSONALREDPACKETLIST
            API_GROUPPERSONALREDPACKETRECEIVE = R.string.API_GROUPPERSONALREDPACKETRECEIVE
            API_GETNEWVERSION = R.string.API_GETNEWVERSION
            API_CANCELGROUP = R.string.API_CANCELGROUP
            API_SILENCE = R.string.API_SILENCE

            API_FINDINDEXCOLUMN = R.string.API_FINDINDEXCOLUMN
            API_GETCANDYTRANSACTIONDETAILS = R.string.API_GETCANDYTRANSACTIONDETAILS
            API_GETWAITJOINGROUP = R.string.API_GETWAITJOINGROUP
            API_GETWAITJOINGROUPNEW = R.string.API_GETWAITJOINGROUPNEW

            API_GETBONUSTRANSACTIONDETAILS = R.string.API_GETBONUSTRANSACTIONDETAILS
            API_GETINSPIRETRANSACTIONDETAILS = R.string.API_GETINSPIRETRANSACTIONDETAILS

            API_INPUTPOWER = R.string.API_INPUTPOWER

            API_GETSLEEPCONFIGTWO = R.string.API_GETSLEEPCONFIGTWO

            API_GETTOTALSLEEPPERIODSTWO = R.string.API_GETTOTALSLEEPPERIODSTWO
            API_GETSLEEPPERIODSTWO = R.string.API_GETSLEEPPERIODSTWO
            API_SLEEPORUPTWO = R.string.API_SLEEPORUPTWO
            API_GENERATEPOWERREDPACKET = R.string.API_GENERATEPOWERREDPACKET

            API_PAYPWDSENDCODETOPAYPWD = R.string.API_PAYPWDSENDCODETOPAYPWD
            API_PAYPWDCODETOPAYPWDCOMMIT = R.string.API_PAYPWDCODETOPAYPWDCOMMIT
            API_PAYPWDRECOVERPAYPWDBYPHONEOREMAIL = R.string.API_PAYPWDRECOVERPAYPWDBYPHONEOREMAIL
            API_PAYPWDCHECK = R.string.API_PAYPWDCHECK

            API_GETSLEEPCONFIGTHREE = R.string.API_GETSLEEPCONFIGTHREE
            API_INPUTPOWERTHREE = R.string.API_INPUTPOWERTHREE
            API_GETTOTALSLEEPPERIODSTHREE = R.string.API_GETTOTALSLEEPPERIODSTHREE
            API_GETSLEEPPERIODSTHREE = R.string.API_GETSLEEPPERIODSTHREE
            API_SLEEPORUPTHREE = R.string.API_SLEEPORUPTHREE

            API_MYFANTICKET = R.string.API_MYFANTICKET
            API_CREATEFANTICKETORDER = R.string.API_CREATEFANTICKETORDER
            API_FANTICKETHISTORY = R.string.API_FANTICKETHISTORY
            API_FANTICKETCLOCKIN = R.string.API_FANTICKETCLOCKIN
            API_FANTICKETSHARE = R.string.API_FANTICKETSHARE
            API_TRANSFERTOFAN = R.string.API_TRANSFERTOFAN
            API_SHARINGMEALTICKETDATA = R.string.API_SHARINGMEALTICKETDATA
            API_FINDNEWPAYMENTMETHOD  = R.string.API_FINDNEWPAYMENTMETHOD
            API_PAYINFO = R.string.API_PAYINFO
            API_FINDUUSERWALLETLOG = R.string.API_FINDUUSERWALLETLOG
            API_FINDBALANCETOCURRENCY =  R.string.API_FINDBALANCETOCURRENCY
            API_BALANCETOCURRENCY = R.string.API_BALANCETOCURRENCY
            API_WITHDRAW = R.string.API_WITHDRAW
            API_FINDPERSONALTRANSFERLIST = R.string.API_FINDPERSONALTRANSFERLIST
            API_FINDLOGRATELIST = R.string.API_FINDLOGRATELIST
            API_FINDLOGRATELINE = R.string.API_FINDLOGRATELINE
            API_GETBINDALIPAYACCOUNTVERIFYCODE = R.string.API_GETBINDALIPAYACCOUNTVERIFYCODE
            API_GETBINDWECHATACCOUNTVERIFYCODE = R.string.API_GETBINDWECHATACCOUNTVERIFYCODE
            API_CHECKVERIFYCODE = R.string.API_CHECKVERIFYCODE
            API_BINDWECHATACCOUNT = R.string.API_BINDWECHATACCOUNT
            API_BINDALIPAYACCOUNT = R.string.API_BINDALIPAYACCOUNT
            API_LISTNEWS = R.string.API_LISTNEWS
            API_ISADDEXP = R.string.API_ISADDEXP
        }
    }
}
