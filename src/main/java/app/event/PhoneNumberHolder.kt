package app.event

/**
 * 该事件用于验证手机号成功后，更新手机号
 */
class PhoneNumberHolder(var phoneNumber: String)
