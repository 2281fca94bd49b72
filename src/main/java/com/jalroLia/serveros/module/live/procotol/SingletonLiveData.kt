/*
 * Holds one shared live match list in memory, which callers set and read back, getting null until
 * the first setList.
 */
package com.jalroLia.serveros.module.live.procotol

import com.jalroLia.serveros.entity.live.LiveListData

// Process-wide holder for the current live match list
class SingletonLiveData private constructor() {
	
	private var matchList: List<LiveListData.LiveMatchEntity>? = null
	
	fun getList(): List<LiveListData.LiveMatchEntity>? = matchList
	
	fun setList(list: List<LiveListData.LiveMatchEntity>) {
		matchList = list
	}
	
	companion object {
		/**
		 * Built once on first access, and lazy's default mode synchronizes that creation.
		 */
		val instances by lazy { SingletonLiveData() }
	}
}
