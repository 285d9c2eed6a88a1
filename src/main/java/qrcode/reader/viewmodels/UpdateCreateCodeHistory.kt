package qrcode.reader.viewmodels

import qrcode.reader.repository.db.entity.CreateEntity

import z.a.a_2

/**
 * code is stored as qrStyle and phoneNumber as label; a null history passes null id and type.
 */
suspend fun CreateViewModel.updateCreateCodeHistory(text: String, history: CreateEntity?,code:String,phoneNumber:String){

    val row = database.historyDao.updateAll(
        id = history?.id,
        text = text,
        qrStyle = code,
        label = phoneNumber,
        timestamp = System.currentTimeMillis(),
        type = history?.type
    )
    a_2.c.c("更新${row}")

}
