package com.talnenia.connect.admin.model.feedback

/** The admin's survey answers, filled in page by page and sent on finish. */
class ReqAdminFeedback : java.io.Serializable {
    var recommend: Int = 0
    var satisfaction: String = ""
    var describe: List<String> = emptyList()
    var meetNeeds: String = ""
    var valueForMoney: String = ""
    var responsive: String = ""
    var howLongCustomer: String = ""
    var quality: String = ""
    var comment: String = ""
    var orgId: String = ""
}
