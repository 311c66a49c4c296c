package android.arch.lifecycle;

public interface q {
    p m_();
}
