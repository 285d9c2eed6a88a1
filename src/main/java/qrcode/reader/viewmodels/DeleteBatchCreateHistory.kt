package qrcode.reader.viewmodels

/**
 * No dispatcher switch here; the caller's context runs the delete.
 */
suspend fun CreateViewModel.deleteBatchCreateHistory(ids:List<Int>){
    database.historyDao.deleteByIds(ids)
}
