package mtp.morningtec.com.overseas.presenter;

public class PresenterPlaceholder {
}
