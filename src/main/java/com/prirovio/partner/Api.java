/*
 * Collects the relative server paths the client requests, as string constants fixed at class
 * initialisation. Each path joins the shared "app/" root, a module folder such as "tutor/" or
 * "usercenter/", and an endpoint file name, so "app/" + "tutor/" + "add.json" gives
 * "app/tutor/add.json". Most folder constants are private and only build the public endpoint
 * constants; teacher_path, find_path and update_icon_path are also public. Most endpoints end in
 * ".json", but a few upload and show-setting endpoints have no suffix. Two local storage folders
 * are derived from external storage when the class loads.
 */
package com.prirovio.partner;

import android.os.Environment;

/**
 * Holds only static final fields, so every value is fixed once the class is initialised and
 * nothing varies per instance.
 */
public class Api {

    /**
     * Root shared by nearly every path built here; it has a trailing slash but no leading one, so
     * a folder or file name can be appended directly.
     */
    private static final String api_path = "app/";
    /**
     * index_path is not used by any constant in this class.
     */
    private static final String index_path = api_path + "index/";
    private static final String validate_path = api_path + "validate/";
    private static final String register_path = api_path + "register/";
    /**
     * complete_path, update_path and find_path all resolve to "app/user/", so complete_data and
     * update_user end up as the same string, "app/user/modifyInfo.json".
     */
    private static final String complete_path = api_path + "user/";
    private static final String update_path = api_path + "user/";
    /**
     * Partner folder used by the list, receive, delete, reqlist and delReq endpoints, for example
     * "app/upartner/list.json".
     */
    private static final String upartner_path = api_path + "upartner/";
    /**
     * The "tutor/" folder is separate from "ututor/", which student_path and teacher_path use, and
     * from "tutoring/", so similar-looking endpoints live in different folders.
     */
    private static final String tutor_path = api_path + "tutor/";
    /**
     * student_path and teacher_path are both "app/ututor/", so tutor_delete and delete_teacher
     * both yield "app/ututor/remove.json".
     */
    private static final String student_path = api_path + "ututor/";
    public static final String teacher_path = api_path + "ututor/";
    public static final String find_path = api_path + "user/";
    /**
     * Names a file directly under the root, "app/feedback.json", rather than a folder that
     * endpoints are appended to.
     */
    public static final String opinion_path = api_path + "feedback.json";
    /**
     * Feeds the audit, update and contact endpoints, for example "app/tutoring/audit.json".
     */
    private static final String tutoring_path = api_path + "tutoring/";
    private static final String partner_path = api_path + "partner/";
    /**
     * Order folder for adding orders, querying pay status and free time, and class evaluations,
     * for example "app/order/add.json".
     */
    private static final String order_path = api_path + "order/";
    /**
     * init_path and app_init both give "app/init.json".
     */
    public static final String init_path = api_path + "init.json";
    /**
     * Upload folder; update_headImg appends "headImg.json" to give "app/upload/headImg.json".
     */
    public static final String update_icon_path = api_path + "upload/";
    private static final String usercenter_path = api_path + "usercenter/";
    /**
     * Unlike the other constants, this one is written out in full with a leading slash and does
     * not reuse api_path or usercenter_path, so changing either of those leaves it unchanged.
     */
    public static final String syncPosition = "/app/usercenter/syncPosition.json";
    //信息补充
    public static final String complete_data = complete_path + "modifyInfo.json";
    //完成信息补充
    public static final String completeInfo = api_path + "completeInfo.json";
    //修改接口
    public static final String update_user = update_path + "modifyInfo.json";
    //添加theother
    public static final String partner_add = partner_path + "add.json";
    //Theother列表
    public static final String partner_find = partner_path + "find.json";
    //登入接口
    public static final String app_register = api_path + "register.json";
    //个人信息接口
    public static final String app_userinfo = api_path + "userinfo.json";
    //获取验证码
    public static final String validate_vcode = validate_path + "getVCode.json";
    //验证验证码是否正确{完成注册接口}
    public static final String app_complete = api_path + "completeInfo.json";
    //TeachMe申请
    public static final String tutor_add = tutor_path + "add.json";
    //TeachMe列表
    public static final String tutor_find = tutor_path + "find.json";
    //学生列表
    public static final String ututor_student = teacher_path + "student.json";
    //老师列表
    public static final String tutor_teacher = teacher_path + "teacher.json";
    //TeachMe接收
    public static final String tutor_rec = tutor_path + "receive.json";
    //TeachMe接收（recevie接口）
    public static final String tutor_recevie = tutor_path + "recevie.json";
    //获取起始地址
    public static final String app_init = api_path + "init.json";
    //进行账户存储
    public static final String register_hx = register_path + "hx.json";
    //查询用户信息
    public static final String uc_userinfo = usercenter_path + "userinfo.json";
    // 更新用户信息
    public static final String uc_modify_info = usercenter_path + "modifyInfo.json";
    /**
     * Resolves to "app/usercenter/queryUserByHx.json"; it shares the usercenter folder with the
     * profile, free-time, logout and password endpoints.
     */
    public static final String uc_hx_user = usercenter_path + "queryUserByHx.json";
    //更新用户 空闲时间
    public static final String uc_update_ft = usercenter_path + "updateFreeTime.json";
    //退出登入
    public static final String uc_logout = usercenter_path + "loginout.json";
    //更换密码
    public static final String uc_update_pwd = usercenter_path + "updatePwd.json";
    //用户能接收的时间段
    public static final String order_time = order_path + "queryUserFreetime.json";
    //忘记密码
    public static final String find_pwd = api_path + "resetPwd.json";
    //添加订单
    public static final String order_add = order_path + "add.json";
    //查询付款
    public static final String order_query_pay = order_path + "queryOrderStatus.json";
    //合作商查询列表
    public static final String upartner_list = upartner_path + "list.json";
    //上传头像
    public static final String update_headImg = update_icon_path + "headImg.json";
    //老师证件上传
    public static final String PostImgs = tutor_path + "uploadCredentials";
    //老师课程图片上传
    public static final String lessonImgs = tutor_path + "uploadCourse";
    //合作商上傳視頻
    public static final String PostPartnerVideo = partner_path + "uploadVedio";
    //老师上传视频
    public static final String PostVideo = tutor_path + "uploadVedio.json";
    //共享路径
    public static final String DATASQL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/prirovio";
    /**
     * This is resolved once at class load from the external storage directory, e.g.
     * "<external>/prirovio/yasuo". A later change of storage location is not picked up.
     */
    public static final String IMAGELINSHIPATHYASUO = DATASQL + "/yasuo";
    //第三方登入
    public static final String thirdPartyLogin = api_path + "thirdPartyLogin.json";
    //查询user关系
    public static final String getRelation = api_path + "getRelation.json";
    //删除老师
    public static final String tutor_delete = teacher_path + "remove.json";
    //删除老师
    public static final String delete_teacher = student_path + "remove.json";
    //TeachME审核老师
    public static final String tutor_audit = tutoring_path + "audit.json";
    //修改老师身份证图片
    public static final String postcard = tutor_path + "uploadCredentials.json";
    //TeachMe详情
    public static final String tutor_info_all = tutor_path + "detail.json";
    //更新互动老师详情
    public static final String tutoring_update = tutoring_path + "update.json";
    //添加老师评论 结束老师服务
    public static final String tutoring_contact = tutoring_path + "contact.json";
    //修改合作商详情
    public static final String uc_modify_de = partner_path + "modifyDetail.json";
    //根据id查询合作商和老师的相应的ID
    public static final String upartner_rec_list = upartner_path + "receive.json";
    //删除合作商
    public static final String upartner_delete = upartner_path + "delete.json";
    //加入黑名单
    public static final String illegalMemembers = api_path + "illegalMemembers/add.json";
    //移出黑名单
    public static final String remove_blcak_list = api_path + "illegalMemembers/remove.json";
    //查询黑名单
    public static final String blcak_list = api_path + "illegalMemembers/find.json";

    //设置老师是否在首页显示
    public static final String tutor_show = tutor_path + "setShow.json";
    //设置合作商是否在首页显示
    public static final String partner_show = partner_path + "setShow.json";
    //课程点评
    public static final String class_evaluate = order_path + "addClassEvalue.json";
    //课程点评列表
    public static final String classeva = order_path + "list.json";
    //查询合作商信息
    public static final String upartner_req_list = upartner_path + "reqlist.json";
    //删除信息
    public static final String upartner_req_del = upartner_path + "delReq.json";
    //Banner
    public static final String banner_find=api_path+"pic/find.json";
    //修改是否TeachMe主页显示
    public static final String isShowCourse=tutor_path+"setCourseShow";
}
