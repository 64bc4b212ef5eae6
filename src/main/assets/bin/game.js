window.g2b = {
    onLoginSuccess: function (userId, code, ticket) {
        document.getElementById('status').textContent = 'Hero ' + userId + ' logged in';
    }
};
if (window.JSWrapper) {
    JSWrapper.doLogin();
}
