/*
 * Deletes the created-code rows with the given ids on the IO dispatcher without waiting for
 * completion.
 */
package qrcode.reader.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CreateViewModel.deleteBatchCreateHistory(ids:List<Int>){
    viewModelScope.launch(Dispatchers.IO) { database.getCreateDao().deleteByIds(ids) }
}
