/*
 * Inserts a created-code row and publishes its returned id through insertedId.
 */
package qrcode.reader.viewmodels

import qrcode.reader.repository.db.entity.CreateEntity

suspend fun CreateViewModel.addCreateCodeHistory(history: CreateEntity){
    insertedId.value = database.getCreateDao().insert(history)

}
