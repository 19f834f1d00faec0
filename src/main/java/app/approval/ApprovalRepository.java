package app.approval;

public final class ApprovalRepository {
}
