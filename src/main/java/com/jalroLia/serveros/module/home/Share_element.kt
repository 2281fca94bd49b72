package com.jalroLia.serveros.module.home

import com.jalroLia.serveros.entity.LiveInfoBean

// 共享元素列表
@get:JvmName("shareElementsValue")
private val shareElements: MutableList<LiveInfoBean> by lazy { mutableListOf<LiveInfoBean>() }

// 获取共享元素列表
fun getShareElements(): MutableList<LiveInfoBean> = shareElements
