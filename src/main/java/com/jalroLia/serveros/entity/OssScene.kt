/*
 * Upload scene kinds for OSS; each constant carries a lowercase snake_case string in value that is
 * separate from its enum name.
 */
package com.jalroLia.serveros.entity

enum class OssScene (val value:String) {
    USER_AVATAR ("user_avatar"),
    GROUP_LOGO ("group_logo"),
    IM_EMO ("im_emo"),
    IM_VIDEO ("im_video"),
    IM_VOICE ("im_voice"),
    IM_IMAGE ("im_image"),
    IM_FILE ("im_file"),
    FEEDBACK ("feedback");
}
