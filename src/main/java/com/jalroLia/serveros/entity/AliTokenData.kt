/*
 * Response type extending BaseResData whose payload is a single nullable OssToken.
 */
package com.jalroLia.serveros.entity

class AliTokenData : BaseResData() {
    var data: OssToken? = null
}
