/*
 * Overwrites text, code, phone number and type on one created-code row, stamps it with the current
 * time, and logs what the DAO returns; the caller chooses the coroutine context.
 */
package qrcode.reader.viewmodels

import qrcode.reader.repository.db.entity.CreateEntity

import timber.log.Timber

/**
 * A null history passes null id and type.
 */
suspend fun CreateViewModel.updateCreateCodeHistory(text: String, history: CreateEntity?,code:String,phoneNumber:String){

    val row = database.getCreateDao().updateAll(
        id = history?.id,
        text = text,
        code = code,
        phoneNumber = phoneNumber,
        timestamp = System.currentTimeMillis(),
        type = history?.type
    )
    Timber.d("更新${row}")

}
