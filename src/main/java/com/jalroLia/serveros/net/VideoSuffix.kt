/*
 * Gives each named constant a fixed query-string suffix, read through value.
 */
package com.jalroLia.serveros.net

enum class VideoSuffix(val value: String) {
     Cos("?ci-process=snapshot&time=0&format=jpg&width=320"), QiNiu("?vframe/jpg/offset/1/w/320"), Bos("?x-bce-process=video/snapshot,t_1000"), Ali("?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"),
}
